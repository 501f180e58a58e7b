// Stand-in for the Paper server API.
package org.bukkit.block;

import org.bukkit.Chunk;

public interface Block {

    Chunk getChunk();
}
