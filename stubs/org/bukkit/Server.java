// Stand-in for a Bukkit server: three worlds, one online player, a tick loop and a console.
// It loads the plug-in from plugin.yml and runs it as a server would. It is not a game: no rendering,
// physics, network or clients.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** Chunks within this many chunks of a point are loaded around it. */
    private static final int LOAD_RADIUS = 2;

    final List<World> worlds = List.of(new World(World.Environment.NORMAL, -64, 320),
            new World(World.Environment.NETHER, 0, 256), new World(World.Environment.THE_END, 0, 256));
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Player player;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final CommandSender console;
    private final JavaPlugin plugin;

    /** Loads the chunks around spawn, then loads and enables the plug-in that plugin.yml names. */
    @SuppressWarnings("unchecked")
    public Server(File pluginsFolder, PrintStream out) throws ReflectiveOperationException, IOException {
        Bukkit.server = this;
        console = new CommandSender() {
            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public void sendMessage(String message) {
                out.println(ChatColor.stripColor(message));
            }
        };
        for (World world : worlds) {
            loadChunksAround(world, 0, 0);
        }
        player = new Player("Player", new Location(worlds.get(0), 0.5, Chunk.SURFACE, 0.5), out);

        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        for (Map.Entry<String, Map<String, Object>> entry : declared.entrySet()) {
            Command command = new Command();
            commands.put(entry.getKey(), command);
            Object aliases = entry.getValue().get("aliases");
            for (Object alias : aliases instanceof List ? (List<Object>) aliases : List.of()) {
                commands.put(alias.toString(), command);
            }
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), commands);
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsole() {
        return console;
    }

    /** One tick: runs the scheduler's due tasks. */
    public void tick() {
        scheduler.tick();
    }

    /** Runs a command line, with or without a leading slash, through the executor of its command. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The completions of the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String text) {
        String[] words = text.replaceFirst("^/", "").split(" ", -1);
        Command command = commands.get(words[0].toLowerCase());
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Handles one console line: "tp x z", "stop", a command, or a partly typed command ending in a Tab.
     * Returns false once the server has stopped.
     */
    public boolean runConsoleLine(String line) throws ReflectiveOperationException {
        if (line.endsWith("\t")) {
            console.sendMessage(String.join(" ", tabComplete(console, line.substring(0, line.length() - 1))));
            return true;
        }
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty()) return true;
        if (words[0].equals("stop")) {
            plugin.onDisable();
            return false;
        }
        if (words[0].equals("tp") && words.length == 3) {
            double x = Double.parseDouble(words[1]), z = Double.parseDouble(words[2]);
            player.teleport(new Location(player.getWorld(), x, Chunk.SURFACE, z));
            loadChunksAround(player.getWorld(), (int) Math.floor(x), (int) Math.floor(z));
            return true;
        }
        dispatch(console, line);
        return true;
    }

    /** Loads the chunks near block x, z that are not loaded yet, firing a ChunkLoadEvent for each. */
    private void loadChunksAround(World world, int x, int z) throws ReflectiveOperationException {
        int centerX = Math.floorDiv(x, 16), centerZ = Math.floorDiv(z, 16);
        for (int cx = centerX - LOAD_RADIUS; cx <= centerX + LOAD_RADIUS; cx++) {
            for (int cz = centerZ - LOAD_RADIUS; cz <= centerZ + LOAD_RADIUS; cz++) {
                if (!world.isChunkLoaded(cx, cz)) {
                    pluginManager.callEvent(new ChunkLoadEvent(world.getChunkAt(cx, cz)));
                }
            }
        }
    }

    /** Starts the server in the working folder: 20 ticks a second, console lines from standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.err.println(e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    if (!server.runConsoleLine(line)) return;
                } catch (RuntimeException e) {
                    server.console.sendMessage("Error: " + e);
                }
            }
            server.tick();
            Thread.sleep(50);
        }
    }
}
