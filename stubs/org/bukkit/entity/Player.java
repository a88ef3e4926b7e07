// Stand-in for the Bukkit API's Player: the stand-in server's one online player, who is not an operator.
// It prints to the console what its client would show.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public class Player implements CommandSender {
    private final String name;
    private final PrintStream out;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private String actionBar;

    public Player(String name, Location location, PrintStream out) {
        this.name = name;
        this.location = location;
        this.out = out;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** No permission has been granted to this player. */
    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + " chat] " + ChatColor.stripColor(message));
    }

    public void sendActionBar(String message) {
        if (!message.equals(actionBar)) {
            out.println("[" + name + " action bar] " + ChatColor.stripColor(message));
        }
        actionBar = message;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
        out.println("[" + name + " velocity] " + velocity);
    }
}
