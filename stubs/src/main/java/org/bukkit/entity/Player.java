// Stand-in for the Paper server API.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;

/**
 * Unlike Bukkit's, not an Entity.
 */
public interface Player extends Audience {

    boolean hasPermission(String name);

    PlayerInventory getInventory();

    Location getLocation();
}
