/*
 * Loads per-entity-type chunk limits and feature switches from the plugin config when the server
 * enables the plugin, then registers the placement and spawn listeners. The listeners read the
 * limits and flags back through the static instance and its getters. Limits live in one map keyed
 * by entity type, and a type absent from the map is never checked.
 */
package me.mitaza.chunkguard;

import java.util.HashMap;
import java.util.Map;

import me.mitaza.chunkguard.listener.EntityPlacementListener;
import me.mitaza.chunkguard.listener.EntitySpawnListener;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public class ChunkGuard extends JavaPlugin {

    /**
     * Shared handle for the listeners. It stays null until onEnable runs.
     */
    private static ChunkGuard instance;
    /**
     * Holds only types with a positive configured limit, so containsKey also answers whether a
     * type is limited.
     */
    private final Map<EntityType, Integer> entityLimits = new HashMap<>();
    private boolean monitorSpawning;
    private boolean monitorPlacement;
    private boolean monitorHanging;
    private boolean debugMode;

    @Override
    public void onEnable() {
        // This must come before registerListeners, because both listener constructors read the
        // plugin through getInstance and would otherwise keep null.
        instance = this;
        
        saveDefaultConfig();
        loadConfiguration();
        registerListeners();
        
        getLogger().info(ChatColor.GREEN + "ChunkGuard v1.0.0 enabled!");
        getLogger().info("Monitoring " + entityLimits.size() + " entity types");
    }

    @Override
    public void onDisable() {
        getLogger().info(ChatColor.YELLOW + "ChunkGuard disabled.");
    }

    private void loadConfiguration() {
        // Read first so the limit loading below can log in debug mode
        debugMode = getConfig().getBoolean("debug", false);

        ConfigurationSection limitsSection = getConfig().getConfigurationSection("entity-limits");
        
        if (limitsSection != null) {
            // Keys are upper-cased and matched against EntityType names, so "item_frame: 4"
            // becomes ITEM_FRAME with limit 4. An unknown name throws IllegalArgumentException,
            // which is logged, and the loop moves on to the next key.
            for (String key : limitsSection.getKeys(false)) {
                try {
                    EntityType entityType = EntityType.valueOf(key.toUpperCase());
                    int limit = limitsSection.getInt(key);
                    
                    // A limit of 0 or below leaves the type out of the map, which turns its check
                    // off rather than blocking every entity of that type.
                    if (limit > 0) {
                        entityLimits.put(entityType, limit);
                        if (debugMode) {
                            getLogger().info("Loaded limit for " + entityType + ": " + limit);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    getLogger().warning("Unknown entity type in config: " + key);
                }
            }
        }

        ConfigurationSection featuresSection = getConfig().getConfigurationSection("features");
        // Each switch defaults to true when its key is absent, and a missing section turns all
        // three on.
        if (featuresSection != null) {
            monitorSpawning = featuresSection.getBoolean("monitor-spawning", true);
            monitorPlacement = featuresSection.getBoolean("monitor-placement", true);
            monitorHanging = featuresSection.getBoolean("monitor-hanging", true);
        } else {
            monitorSpawning = true;
            monitorPlacement = true;
            monitorHanging = true;
        }
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new EntityPlacementListener(), this);
        getServer().getPluginManager().registerEvents(new EntitySpawnListener(), this);
    }

    public static ChunkGuard getInstance() {
        return instance;
    }

    public int getEntityLimit(EntityType entityType) {
        // Returns -1 for an unlimited type. The listeners call hasLimit first, so they never
        // compare a count against -1.
        return entityLimits.getOrDefault(entityType, -1);
    }

    public boolean hasLimit(EntityType entityType) {
        return entityLimits.containsKey(entityType);
    }

    public Map<EntityType, Integer> getEntityLimits() {
        // Hands out a copy, so changes made by callers do not reach the map the listeners read.
        return new HashMap<>(entityLimits);
    }

    public boolean isMonitoringEnabled() {
        // True when at least one of the three switches is on.
        return monitorSpawning || monitorPlacement || monitorHanging;
    }

    public boolean isMonitorSpawningEnabled() {
        return monitorSpawning;
    }

    public boolean isMonitorPlacementEnabled() {
        return monitorPlacement;
    }

    public boolean isMonitorHangingEnabled() {
        return monitorHanging;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
