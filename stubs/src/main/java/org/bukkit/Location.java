// Stand-in for the Paper server API.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {

    private final Block block;

    /**
     * Bukkit takes world and coordinates.
     */
    public Location(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public Chunk getChunk() {
        return block.getChunk();
    }
}
