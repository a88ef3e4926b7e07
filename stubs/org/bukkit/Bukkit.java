// Stand-in for the Bukkit API's Bukkit: static access to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    private Bukkit() {
    }

    public static List<World> getWorlds() {
        return server.worlds;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static Collection<Player> getOnlinePlayers() {
        return List.of(server.player);
    }

    /** Sends the message to the console and every online player. */
    public static void broadcastMessage(String message) {
        server.getConsole().sendMessage(message);
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
    }
}
