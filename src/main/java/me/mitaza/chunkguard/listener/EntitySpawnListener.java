/*
 * Cancels spawns of limited entity types once a chunk already holds as many of that type as its
 * configured limit, whenever spawn monitoring is on. Generic entity spawns and creature spawns are
 * handled separately: the generic handler passes creature spawns on, and the creature handler lets
 * hostile mobs from spawners or natural spawning through without a count. Every other spawn counts
 * the matching entities in the entity's chunk and is cancelled at or above the limit. Debug mode
 * logs each attempt and each block.
 */
package me.mitaza.chunkguard.listener;

import me.mitaza.chunkguard.ChunkGuard;

import org.bukkit.Chunk;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntitySpawnEvent;

public class EntitySpawnListener implements Listener {

    private final ChunkGuard plugin;

    /**
     * Takes the plugin from its static instance, so this object must be built after onEnable has
     * set that instance.
     */
    public EntitySpawnListener() {
        this.plugin = ChunkGuard.getInstance();
    }

    /**
     * Covers entity spawns in general. Creature spawns reach this handler too, since
     * CreatureSpawnEvent extends EntitySpawnEvent, but are left to their own handler below, which
     * can exempt natural hostile mobs.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (!plugin.isMonitorSpawningEnabled() || event instanceof CreatureSpawnEvent) {
            return;
        }

        Entity entity = event.getEntity();
        EntityType entityType = entity.getType();

        if (!plugin.hasLimit(entityType)) {
            return;
        }

        Chunk chunk = entity.getChunk();
        int limit = plugin.getEntityLimit(entityType);
        int currentCount = countEntityTypesInChunk(chunk, entityType);

        if (plugin.isDebugMode()) {
            plugin.getLogger().info("Spawn attempt: " + entityType + " at " + 
                chunk.getX() + ", " + chunk.getZ() + " (" + currentCount + "/" + limit + ")");
        }

        // With a limit of 3 and three matching entities in the chunk, this spawn is cancelled.
        // With two, it goes ahead.
        if (currentCount >= limit) {
            event.setCancelled(true);
            
            if (plugin.isDebugMode()) {
                plugin.getLogger().warning("Blocked spawn of " + entityType + " in chunk " + 
                    chunk.getX() + ", " + chunk.getZ() + " (limit: " + limit + ")");
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!plugin.isMonitorSpawningEnabled()) {
            return;
        }

        Entity entity = event.getEntity();
        EntityType entityType = entity.getType();

        // The limit lookup comes before the spawn-reason test, so unlimited types never reach the
        // exemption check or its debug log.
        if (!plugin.hasLimit(entityType)) {
            return;
        }

        CreatureSpawnEvent.SpawnReason spawnReason = event.getSpawnReason();
        String spawnReasonName = spawnReason.toString();

        // Check if this is a spawner or natural spawn for hostile mobs
        if (isNaturallySpawnedHostileMob(entity, spawnReason)) {
            // Skip limit check for naturally spawned hostile mobs
            if (plugin.isDebugMode()) {
                plugin.getLogger().info("Skipping limit check for naturally spawned hostile mob: " + 
                    entityType + " (spawn reason: " + spawnReasonName + ")");
            }
            return;
        }

        // Reached by non-hostile mobs with any spawn reason and by hostile mobs with a reason
        // other than SPAWNER or NATURAL. For example, with the zombie limit reached, a zombie from
        // a spawner is allowed, while a zombie from a spawn egg is cancelled.
        Chunk chunk = entity.getChunk();
        int limit = plugin.getEntityLimit(entityType);
        int currentCount = countEntityTypesInChunk(chunk, entityType);

        if (plugin.isDebugMode()) {
            plugin.getLogger().info("Creature spawn attempt (" + spawnReasonName + "): " + 
                entityType + " at " + chunk.getX() + ", " + chunk.getZ() + 
                " (" + currentCount + "/" + limit + ")");
        }

        if (currentCount >= limit) {
            event.setCancelled(true);
            
            if (plugin.isDebugMode()) {
                plugin.getLogger().warning("Blocked spawn (" + spawnReasonName + ") of " + 
                    entityType + " in chunk " + chunk.getX() + ", " + chunk.getZ() + 
                    " (limit: " + limit + ")");
            }
        }
    }

    /**
     * Check if the entity is a hostile mob spawned naturally or by a spawner
     */
    private boolean isNaturallySpawnedHostileMob(Entity entity, CreatureSpawnEvent.SpawnReason reason) {
        // Check if spawn reason is a spawner or natural spawn
        boolean isNaturalSpawn = reason == CreatureSpawnEvent.SpawnReason.SPAWNER ||
                                 reason == CreatureSpawnEvent.SpawnReason.NATURAL;
        
        // Check if it's a hostile mob (Monster type)
        boolean isHostileMob = entity instanceof Monster;
        
        // Both conditions must hold. A naturally spawned cow is not a Monster, so it is still
        // counted, and a Monster from a spawn egg has another reason, so it is counted too.
        return isNaturalSpawn && isHostileMob;
    }

    /**
     * Same linear count as in the placement listener, comparing the type of each entity in the
     * chunk with the requested type.
     */
    private int countEntityTypesInChunk(Chunk chunk, EntityType entityType) {
        int count = 0;
        for (Entity entity : chunk.getEntities()) {
            if (entity.getType() == entityType) {
                count++;
            }
        }
        return count;
    }
}
