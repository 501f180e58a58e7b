// Stand-in for the Paper server API.
package org.bukkit.event.hanging;

import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class HangingPlaceEvent extends Event implements Cancellable {

    private final Hanging hanging;
    private final Player player;

    /**
     * The player is null when no one placed it, as with a dispenser.
     */
    public HangingPlaceEvent(Hanging hanging, Player player) {
        this.hanging = hanging;
        this.player = player;
    }

    public Hanging getEntity() {
        return hanging;
    }

    public Player getPlayer() {
        return player;
    }
}
