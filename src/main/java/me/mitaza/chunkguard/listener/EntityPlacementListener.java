/*
 * Stops players from adding more of a limited entity type to a chunk than the configured limit
 * allows. Hanging entities are checked when they are placed. Armor stands, boats, minecarts, item
 * frames and paintings are also checked when a player right-clicks with the matching item, by
 * mapping the held material to an entity type. Both paths count the entities of that type already
 * in the target chunk, cancel the event once the count has reached the limit, and tell the player
 * on the action bar. Players with the chunkguard.bypass permission skip every check.
 */
package me.mitaza.chunkguard.listener;

import me.mitaza.chunkguard.ChunkGuard;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class EntityPlacementListener implements Listener {

    private final ChunkGuard plugin;

    /**
     * Reads the plugin through its static instance, so this object must only be built after
     * onEnable has assigned that instance.
     */
    public EntityPlacementListener() {
        this.plugin = ChunkGuard.getInstance();
    }

    /**
     * HIGH priority and ignoreCancelled mean this runs after lower-priority handlers and skips
     * placements that were already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onHangingPlace(HangingPlaceEvent event) {
        if (!plugin.isMonitorHangingEnabled()) {
            return;
        }

        Player player = event.getPlayer();
        
        // The placing player can be null. The bypass check and the message then apply only when a
        // player is present, while a placement with no player is still counted and can be
        // cancelled.
        if (player != null && player.hasPermission("chunkguard.bypass")) {
            return;
        }

        Hanging hanging = event.getEntity();
        EntityType entityType = hanging.getType();

        if (!plugin.hasLimit(entityType)) {
            return;
        }

        Chunk chunk = hanging.getChunk();
        int limit = plugin.getEntityLimit(entityType);
        int currentCount = countEntityTypesInChunk(chunk, entityType);

        if (plugin.isDebugMode()) {
            plugin.getLogger().info("Placement attempt: " + entityType + " at " + 
                chunk.getX() + ", " + chunk.getZ() + " (" + currentCount + "/" + limit + ")");
        }

        // The test is count >= limit. With a limit of 4 and four frames already in the chunk, the
        // next placement is cancelled, so the chunk holds no more than the limit.
        if (currentCount >= limit) {
            event.setCancelled(true);
            
            if (player != null) {
                sendLimitReachedMessage(player, entityType, currentCount, limit);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (!plugin.isMonitorPlacementEnabled()) {
            return;
        }

        Player player = event.getPlayer();
        
        if (player.hasPermission("chunkguard.bypass")) {
            return;
        }

        // Only right-clicks are checked. Left-clicks and physical actions pass through.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && 
            event.getAction() != Action.RIGHT_CLICK_AIR) {
            return;
        }

        Material heldMaterial = player.getInventory().getItemInMainHand().getType();
        EntityType entityTypeToPlace = getEntityTypeFromMaterial(heldMaterial);

        if (entityTypeToPlace == null) {
            return;
        }

        if (!plugin.hasLimit(entityTypeToPlace)) {
            return;
        }

        // A block click is counted in the clicked block's chunk. A click at air has no clicked
        // block, so the player's own chunk is used instead.
        Chunk chunk;
        if (event.getClickedBlock() != null) {
            chunk = event.getClickedBlock().getChunk();
        } else {
            if (player.getLocation().getBlock() == null) {
                return;
            }
            chunk = player.getLocation().getChunk();
        }

        int limit = plugin.getEntityLimit(entityTypeToPlace);
        int currentCount = countEntityTypesInChunk(chunk, entityTypeToPlace);

        if (plugin.isDebugMode()) {
            plugin.getLogger().info("Placement attempt: " + entityTypeToPlace + " at " + 
                chunk.getX() + ", " + chunk.getZ() + " (" + currentCount + "/" + limit + ")");
        }

        if (currentCount >= limit) {
            // Cancelling the interact event stops the held item from being used.
            event.setCancelled(true);
            sendLimitReachedMessage(player, entityTypeToPlace, currentCount, limit);
        }
    }

    /**
     * Maps a held item to the entity it places. All eight listed boat woods map to BOAT, and any
     * unlisted material returns null, which makes the caller ignore the click.
     */
    private EntityType getEntityTypeFromMaterial(Material material) {
        switch (material) {
            case ARMOR_STAND:
                return EntityType.ARMOR_STAND;
            case OAK_BOAT:
            case SPRUCE_BOAT:
            case BIRCH_BOAT:
            case JUNGLE_BOAT:
            case ACACIA_BOAT:
            case DARK_OAK_BOAT:
            case MANGROVE_BOAT:
            case CHERRY_BOAT:
                return EntityType.BOAT;
            case MINECART:
                return EntityType.MINECART;
            case CHEST_MINECART:
                return EntityType.CHEST_MINECART;
            case FURNACE_MINECART:
                return EntityType.FURNACE_MINECART;
            case TNT_MINECART:
                return EntityType.TNT_MINECART;
            case HOPPER_MINECART:
                return EntityType.HOPPER_MINECART;
            case COMMAND_BLOCK_MINECART:
                return EntityType.COMMAND_BLOCK_MINECART;
            case ITEM_FRAME:
                return EntityType.ITEM_FRAME;
            case GLOW_ITEM_FRAME:
                return EntityType.GLOW_ITEM_FRAME;
            case PAINTING:
                return EntityType.PAINTING;
            default:
                return null;
        }
    }

    private int countEntityTypesInChunk(Chunk chunk, EntityType entityType) {
        int count = 0;
        // Walks every entity the chunk returns and counts exact type matches, so the cost grows
        // with the chunk's total entity count.
        for (Entity entity : chunk.getEntities()) {
            if (entity.getType() == entityType) {
                count++;
            }
        }
        return count;
    }

    private void sendLimitReachedMessage(Player player, EntityType entityType, int currentCount, int limit) {
        // Underscores become spaces, so ITEM_FRAME shows as "ITEM FRAME" and the bar reads "Chunk
        // limit reached for: ITEM FRAME (4/4)" in alternating red and yellow.
        String entityName = entityType.name().replace("_", " ");
        
        Component message = Component.text("")
            .append(Component.text("Chunk limit reached for: ", NamedTextColor.RED))
            .append(Component.text(entityName, NamedTextColor.YELLOW))
            .append(Component.text(" (", NamedTextColor.RED))
            .append(Component.text(currentCount, NamedTextColor.YELLOW))
            .append(Component.text("/", NamedTextColor.RED))
            .append(Component.text(limit, NamedTextColor.YELLOW))
            .append(Component.text(")", NamedTextColor.RED));
        
        player.sendActionBar(message);
    }
}
