// Stand-in for the Paper server: loads one plugin jar as Paper does and plays the world from
// console lines, which the README lists.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

    private record RegisteredHandler(Listener listener, Method method, EventHandler info) {
    }

    private final PrintStream out;
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final Map<String, StandInChunk> chunks = new HashMap<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final JavaPlugin plugin;

    /**
     * Loads and enables the plugin in jar (or a class folder), its data folder in pluginsFolder.
     */
    public StandInServer(File jar, File pluginsFolder, PrintStream out) throws Exception {
        this.out = out;
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
        };
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, logger, new File(pluginsFolder, name));
        // The plugin is enabled at once, with no onLoad call, which Paper makes first.
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        File jar = new File(args[0]).getAbsoluteFile();
        StandInServer server = new StandInServer(jar, jar.getParentFile(), System.out);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            server.command(line);
        }
        server.stop();
    }

    public void stop() {
        plugin.onDisable();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) {
                handlers.add(new RegisteredHandler(listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    /**
     * Runs the handlers of the event's class and its superclasses, in priority order.
     */
    public void callEvent(Event event) {
        for (RegisteredHandler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)
                    && !(handler.info().ignoreCancelled() && event.isCancelled())) {
                try {
                    // A handler's exception reaches the caller wrapped in IllegalStateException
                    // and stops the remaining handlers, unlike Bukkit, which logs it and goes on
                    // to the next handler.
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public void command(String line) {
        String[] args = line.trim().split("\\s+");
        try {
            switch (args[0]) {
                case "spawn" -> spawn(args);
                case "hang" -> hang(args);
                case "use" -> use(args);
                case "perm" -> player(args[1]).permissions.add(args[2]);
                default -> throw new IllegalArgumentException(args[0]);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
            out.println("usage: spawn TYPE X Z [REASON] | hang TYPE X Z [player]"
                + " | use player ACTION MATERIAL X Z | perm player permission | stop");
        }
    }

    private void spawn(String[] args) {
        EntityType type = EntityType.valueOf(args[1]);
        Entity entity = entity(type, chunk(args[2], args[3]));
        add(args.length > 4
            ? new CreatureSpawnEvent(entity, CreatureSpawnEvent.SpawnReason.valueOf(args[4]))
            : new EntitySpawnEvent(entity), entity, "spawned", "spawn");
    }

    private void hang(String[] args) {
        Hanging hanging = (Hanging) entity(EntityType.valueOf(args[1]), chunk(args[2], args[3]));
        add(new HangingPlaceEvent(hanging, args.length > 4 ? player(args[4]) : null), hanging, "placed", "placement");
    }

    private void use(String[] args) {
        Action action = Action.valueOf(args[2]);
        Material material = Material.valueOf(args[3]);
        StandInChunk chunk = chunk(args[4], args[5]);
        Block block = () -> chunk;
        StandInPlayer player = player(args[1]);
        player.held = new ItemStack(material);
        player.location = new Location(block);
        PlayerInteractEvent event = new PlayerInteractEvent(player, action, action.name().endsWith("_BLOCK") ? block : null);
        callEvent(event);
        out.println((event.isCancelled() ? "cancelled: use of " : "used ") + material + " in chunk " + chunk);
    }

    /**
     * Adds the entity to its chunk when the event goes through.
     */
    private void add(Event event, Entity entity, String done, String action) {
        callEvent(event);
        StandInChunk chunk = (StandInChunk) entity.getChunk();
        if (event.isCancelled()) {
            out.println("cancelled: " + action + " of " + entity.getType() + " in chunk " + chunk);
            return;
        }
        chunk.entities.add(entity);
        long there = chunk.entities.stream().filter(other -> other.getType() == entity.getType()).count();
        out.println(done + " " + entity.getType() + " in chunk " + chunk + " (" + there + " there)");
    }

    private Entity entity(EntityType type, StandInChunk chunk) {
        return (Entity) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type.getEntityClass()},
            (proxy, method, args) -> switch (method.getName()) {
                case "getType" -> type;
                case "getChunk" -> chunk;
                // Entities answer only getType and getChunk, and any other call throws.
                default -> throw new UnsupportedOperationException(method.getName());
            });
    }

    private StandInChunk chunk(String x, String z) {
        StandInChunk chunk = new StandInChunk(Integer.parseInt(x), Integer.parseInt(z), new ArrayList<>());
        return chunks.computeIfAbsent(chunk.toString(), key -> chunk);
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name, StandInPlayer::new);
    }

    private record StandInChunk(int x, int z, List<Entity> entities) implements Chunk {

        @Override
        public Entity[] getEntities() {
            return entities.toArray(new Entity[0]);
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public String toString() {
            return x + "," + z;
        }
    }

    private class StandInPlayer implements Player {

        private final String name;
        private final Set<String> permissions = new HashSet<>();
        private ItemStack held;
        private Location location;

        StandInPlayer(String name) {
            this.name = name;
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public PlayerInventory getInventory() {
            return () -> held;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public void sendActionBar(Component message) {
            out.println("[action bar] " + name + ": " + PlainTextComponentSerializer.plainText().serialize(message));
        }
    }
}
