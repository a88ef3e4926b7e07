// Stand-in for the Bukkit API's JavaPlugin: what the stand-in server gives a plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Map<String, Command> commands;
    private FileConfiguration config;
    private final Logger logger = Logger.getAnonymousLogger();

    /** Called by the server before onEnable. */
    public final void init(Server server, String name, File dataFolder, Map<String, Command> commands) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.commands = commands;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.getConsole().sendMessage("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The command that plugin.yml declares under this name or alias, else null. */
    public Command getCommand(String name) {
        // Bukkit lower-cases the name before lookup; this stub matches it exactly as given.
        return commands.get(name);
    }

    /** Copies the bundled config.yml into the data folder when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(bundled, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            try {
                // Unlike Bukkit, the bundled config.yml is not attached as defaults, so a key
                // missing from the file gives the caller's fallback.
                config = FileConfiguration.load(new File(dataFolder, "config.yml"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            dataFolder.mkdirs();
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            // Bukkit logs a failed save as severe and carries on, while this stub throws.
            throw new UncheckedIOException(e);
        }
    }
}
