// Stand-in for the Bukkit API's BukkitScheduler: runs tasks by server tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs on the next tick. */
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    /** Runs after delay ticks (the next tick at the earliest), then every period ticks. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** One server tick: runs the tasks due. Tasks scheduled or cancelled meanwhile take effect at once. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextTick > currentTick) continue;
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                task.cancelled = true;
            }
            task.runnable.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
