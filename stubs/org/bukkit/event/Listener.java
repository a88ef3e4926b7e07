// Stand-in for the Bukkit API's Listener: marks a class that holds @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
