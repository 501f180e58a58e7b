// Stand-in for the Paper server API.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {

    Entity[] getEntities();

    int getX();

    int getZ();
}
