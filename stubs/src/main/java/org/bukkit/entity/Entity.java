// Stand-in for the Paper server API.
package org.bukkit.entity;

import org.bukkit.Chunk;

public interface Entity {

    EntityType getType();

    Chunk getChunk();
}
