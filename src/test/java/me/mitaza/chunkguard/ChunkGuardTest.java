/*
 * Enables the plugin from target/classes inside a StandInServer whose output is kept in memory,
 * then drives the simulated world with console lines and checks the printed text. start writes an
 * optional config.yml before the server is built, because the plugin reads its config while
 * enabling, and it returns the startup log. run plays its lines and returns everything printed
 * since its last call, so each assertion sees only its own output. cancelled reduces that output
 * to whether any line mentions a cancellation.
 */
package me.mitaza.chunkguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.StandInServer;

// Loads the plugin from target/classes through the stand-in server and plays console lines.
class ChunkGuardTest {

    /**
     * JUnit gives each test a fresh directory, and the server puts the plugin's data folder under
     * it, named after plugin.yml, so config.yml lands in ChunkGuard here.
     */
    @TempDir
    Path plugins;

    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private StandInServer server;

    // With a null config the plugin writes its default one.
    private String start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(plugins.resolve("ChunkGuard"));
            Files.writeString(plugins.resolve("ChunkGuard/config.yml"), config);
        }
        // The constructor already enables the plugin, so its startup lines are in the buffer when
        // run drains it.
        server = new StandInServer(new File("target/classes"), plugins.toFile(), new PrintStream(console, true));
        return run();
    }

    private String run(String... lines) {
        for (String line : lines) {
            server.command(line);
        }
        // The buffer is reset after reading so the next call returns only new output, and run()
        // with no lines just drains it.
        String printed = console.toString();
        console.reset();
        return printed;
    }

    private boolean cancelled(String line) {
        // This matches each 'cancelled: ...' line the server prints for spawns, placements and
        // uses.
        return run(line).contains("cancelled");
    }

    @Test
    void enableWritesAndLoadsTheDefaultConfig() throws Exception {
        String log = start(null);
        assertTrue(Files.exists(plugins.resolve("ChunkGuard/config.yml")));
        // The count 6 must match the default config the plugin writes.
        assertTrue(log.contains("enabled!\n[INFO] [ChunkGuard] Monitoring 6 entity types"));
    }

    @Test
    void disableLogs() throws Exception {
        start(null);
        server.stop();
        assertTrue(run().contains("ChunkGuard disabled."));
    }

    @Test
    void hangingPlacementIsLimited() throws Exception {
        start("entity-limits: {painting: 1}");
        assertFalse(cancelled("hang PAINTING 0 0"));
        // The first painting now sits in chunk 0,0, so the second one meets the limit of 1.
        assertEquals("cancelled: placement of PAINTING in chunk 0,0\n", run("hang PAINTING 0 0"));
        assertTrue(run("hang PAINTING 0 0 steve").startsWith("[action bar] steve: Chunk limit reached for: PAINTING (1/1)\ncancelled"));
        run("perm steve chunkguard.bypass");
        assertFalse(cancelled("hang PAINTING 0 0 steve"));
    }

    @Test
    void rightClickPlacementIsLimited() throws Exception {
        start("entity-limits: {armor_stand: 1, boat: 1}");
        run("spawn ARMOR_STAND 0 0", "spawn BOAT 0 0", "spawn CHEST_BOAT 1 0");
        assertTrue(run("use steve RIGHT_CLICK_BLOCK ARMOR_STAND 0 0").startsWith("[action bar] steve: Chunk limit reached for: ARMOR STAND (1/1)\ncancelled"));
        assertTrue(cancelled("use steve RIGHT_CLICK_AIR ARMOR_STAND 0 0"));
        assertFalse(cancelled("use steve RIGHT_CLICK_AIR ARMOR_STAND 1 0"));
        assertFalse(cancelled("use steve LEFT_CLICK_BLOCK ARMOR_STAND 0 0"));
        assertFalse(cancelled("use steve RIGHT_CLICK_BLOCK STONE 0 0"));
        // Chunk 1,0 holds only a CHEST_BOAT, so allowing an OAK_BOAT there shows that chest boats
        // are not counted toward the boat limit.
        assertFalse(cancelled("use steve RIGHT_CLICK_BLOCK OAK_BOAT 1 0"));
        for (String wood : new String[] {"OAK", "SPRUCE", "BIRCH", "JUNGLE", "ACACIA", "DARK_OAK", "MANGROVE", "CHERRY"}) {
            // Every wood's boat item counts against BOAT, whose one slot in chunk 0,0 is already
            // taken.
            assertTrue(cancelled("use steve RIGHT_CLICK_BLOCK " + wood + "_BOAT 0 0"), wood);
        }
        run("perm steve chunkguard.bypass");
        assertFalse(cancelled("use steve RIGHT_CLICK_BLOCK ARMOR_STAND 0 0"));
    }

    @Test
    void entitySpawnIsLimited() throws Exception {
        start("entity-limits: {armor_stand: 1}");
        assertEquals("spawned ARMOR_STAND in chunk 0,0 (1 there)\n", run("spawn ARMOR_STAND 0 0"));
        assertEquals("cancelled: spawn of ARMOR_STAND in chunk 0,0\n", run("spawn ARMOR_STAND 0 0"));
    }

    @Test
    void creatureSpawnExemptsOnlyNaturalAndSpawnerHostileMobs() throws Exception {
        start("entity-limits: {zombie: 1, cow: 1}");
        run("spawn ZOMBIE 0 0 SPAWNER_EGG", "spawn COW 0 0 NATURAL");
        assertFalse(cancelled("spawn ZOMBIE 0 0 NATURAL"));
        assertFalse(cancelled("spawn ZOMBIE 0 0 SPAWNER"));
        assertTrue(cancelled("spawn ZOMBIE 0 0 SPAWNER_EGG"));
        assertTrue(cancelled("spawn COW 0 0 NATURAL"));
    }

    @Test
    void debugModeLogsEachStep() throws Exception {
        String log = start("debug: true\nentity-limits: {zombie: 1, painting: 1}") + run("spawn ZOMBIE 0 0",
            "spawn ZOMBIE 0 0", "spawn ZOMBIE 0 0 NATURAL", "spawn ZOMBIE 0 0 SPAWNER_EGG", "hang PAINTING 0 0");
        // The plain spawns show 0/1 and then a block. The NATURAL zombie skips the check and is
        // added, so the SPAWNER_EGG attempt sees 2/1.
        for (String line : new String[] {"Loaded limit for ZOMBIE: 1", "Spawn attempt: ZOMBIE at 0, 0 (0/1)",
                "Blocked spawn of ZOMBIE", "Skipping limit check", "Creature spawn attempt (SPAWNER_EGG): ZOMBIE at 0, 0 (2/1)",
                "Blocked spawn (SPAWNER_EGG)", "Placement attempt: PAINTING at 0, 0 (0/1)"}) {
            assertTrue(log.contains(line), line);
        }
    }

    @Test
    void publicCallsGiveTheLoadedSettings() throws Exception {
        start("entity-limits: {zombie: 3}\nfeatures: {monitor-hanging: false}");
        ChunkGuard plugin = ChunkGuard.getInstance();
        assertEquals(3, plugin.getEntityLimit(EntityType.ZOMBIE));
        assertEquals(-1, plugin.getEntityLimit(EntityType.COW));
        assertTrue(plugin.hasLimit(EntityType.ZOMBIE) && !plugin.hasLimit(EntityType.COW));
        // Clearing the returned map must leave the plugin's limits untouched.
        plugin.getEntityLimits().clear();
        assertEquals(Map.of(EntityType.ZOMBIE, 3), plugin.getEntityLimits());
        assertTrue(plugin.isMonitoringEnabled() && plugin.isMonitorSpawningEnabled() && plugin.isMonitorPlacementEnabled());
        assertFalse(plugin.isMonitorHangingEnabled() || plugin.isDebugMode());
    }

    @Test
    void configKeysInAnyCaseUnknownOnlyWarnedBadLimitsUnlimited() throws Exception {
        String log = start("entity-limits: {Armor_Stand: 2, bogus: 1, BOAT: 3, cow: 0, zombie: -1, painting: many}");
        assertTrue(log.contains("[WARNING] [ChunkGuard] Unknown entity type in config: bogus"));
        // Mixed-case keys match and bogus only draws a warning. The values 0, -1 and the
        // non-number many (read as 0) leave those types unlimited.
        assertEquals(Map.of(EntityType.ARMOR_STAND, 2, EntityType.BOAT, 3), ChunkGuard.getInstance().getEntityLimits());
    }

    @ParameterizedTest
    @ValueSource(strings = {"spawning", "placement", "hanging"})
    void eachFeatureFlagTurnsOffItsHandler(String feature) throws Exception {
        start("entity-limits: {armor_stand: 1, painting: 1}\nfeatures: {monitor-" + feature + ": false}");
        String printed = run("spawn ARMOR_STAND 0 0", "spawn ARMOR_STAND 0 0", "use steve RIGHT_CLICK_BLOCK ARMOR_STAND 0 0",
            "hang PAINTING 0 0", "hang PAINTING 0 0");
        // The cancel line of the disabled handler's kind must be missing, and the other two must
        // be present.
        assertEquals(!feature.equals("spawning"), printed.contains("cancelled: spawn"));
        assertEquals(!feature.equals("placement"), printed.contains("cancelled: use"));
        assertEquals(!feature.equals("hanging"), printed.contains("cancelled: placement"));
    }
}
