/*
 * Runs the biome-deletion game: a shuffled queue of biomes is drained one entry at a time by a
 * repeating one-second timer, which sends chat warnings before each deletion, while a second timer
 * shows every player's current biome on the action bar. Each deletion moves a biome from
 * remainingBiomes to deletedBiomes, collects matching block columns from the loaded chunks of the
 * chosen world, and clears them to air in batches spread over ticks. chunkHasBiome and
 * deleteChunkBlocks are public so chunks loaded later can be cleared of biomes already deleted.
 * stop cancels both timers but keeps both lists, so a later start resumes the same queue.
 */
package com.melnoRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class BiomeTimer {

    private final MelnoRen plugin;
    private BukkitTask task;
    private BukkitTask actionBarTask;
    /**
     * Biomes already deleted, in deletion order. The action bar, the chunk-load handler and the
     * commands read this list.
     */
    private final List<Biome> deletedBiomes = new ArrayList<>();
    /**
     * Queue of biomes still to delete. Index 0 is the next one taken by the timer and named in
     * warnings.
     */
    private final List<Biome> remainingBiomes = new ArrayList<>();
    private boolean running = false;

    private static final Set<Biome> EXCLUDED = new HashSet<>(Arrays.asList(
            Biome.THE_VOID,
            Biome.SMALL_END_ISLANDS,
            Biome.END_MIDLANDS,
            Biome.END_HIGHLANDS,
            Biome.END_BARRENS,
            Biome.THE_END
    ));

    private static final Set<Biome> NETHER_BIOMES = new HashSet<>(Arrays.asList(
            Biome.NETHER_WASTES,
            Biome.SOUL_SAND_VALLEY,
            Biome.CRIMSON_FOREST,
            Biome.WARPED_FOREST,
            Biome.BASALT_DELTAS
    ));

    /**
     * Maximum number of columns cleared in one tick by scheduleColumnDeletion, so a large deletion
     * is spread over many ticks.
     */
    private static final int COLUMNS_PER_TICK = 48;
    private int intervalSeconds;

    public BiomeTimer(MelnoRen plugin) {
        this.plugin = plugin;
        // The queue holds every biome not in EXCLUDED and is shuffled once here, so the deletion
        // order is random for each instance and fixed afterwards.
        for (Biome b : Biome.values()) {
            if (!EXCLUDED.contains(b)) {
                remainingBiomes.add(b);
            }
        }
        Collections.shuffle(remainingBiomes);
    }

    /**
     * Nether biomes use the first world with the NETHER environment. Any other biome, or a nether
     * biome when no nether world exists, uses the first world in Bukkit's list.
     */
    private World getWorldForBiome(Biome biome) {
        if (NETHER_BIOMES.contains(biome)) {
            for (World w : Bukkit.getWorlds()) {
                if (w.getEnvironment() == World.Environment.NETHER) {
                    return w;
                }
            }
        }
        return Bukkit.getWorlds().get(0);
    }

    /**
     * Returns null when the queue is empty, so callers print a generic message instead.
     */
    private String peekNextBiomeName() {
        if (remainingBiomes.isEmpty()) return null;
        return formatBiomeName(remainingBiomes.get(0).name());
    }

    public void start() {
        if (running) return;
        running = true;

        intervalSeconds = plugin.getConfig().getInt("interval-seconds", 300);
        // Seconds become ticks at 20 per second, e.g. the default 300 seconds gives 6000 ticks.
        final int intervalTicks = intervalSeconds * 20;
        final int countdownSeconds = plugin.getConfig().getInt("countdown-warning-seconds", 30);

        task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            // The countdown lives in this Runnable, so each start begins a full interval again.
            int ticksUntilDelete = intervalTicks;

            @Override
            public void run() {
                // The task runs every 20 ticks, so the counter drops one second per run and stays
                // a multiple of 20.
                ticksUntilDelete -= 20;

                // Fires once per interval, when exactly countdownSeconds remain: with 6000 ticks
                // and a 30-second warning this happens on the 270th run, at 600 ticks. If the
                // interval is not longer than the warning, the counter never equals this value.
                if (ticksUntilDelete == countdownSeconds * 20) {
                    String next = peekNextBiomeName();
                    if (next != null) {
                        broadcast("&c&l[MelnoRen] &f" + next + " &ewill be deleted in &c" + countdownSeconds + " seconds&e!");
                    } else {
                        broadcast("&c&l[MelnoRen] &eA biome will be deleted in &c" + countdownSeconds + " seconds&e!");
                    }
                }

                // Per-second countdown for the last 10 seconds
                if (ticksUntilDelete > 0 && ticksUntilDelete <= 200 && ticksUntilDelete % 20 == 0) {
                    // Counter values from 200 down to 20 give 10 down to 1 seconds left. The run
                    // that reaches 0 deletes a biome instead.
                    int secsLeft = ticksUntilDelete / 20;
                    String next = peekNextBiomeName();
                    String label = next != null ? "&f" + next + " &c" : "&c";
                    broadcast("&c[MelnoRen] " + label + "in &l" + secsLeft + "&r&c...");
                }

                // The counter is reset before the deletion, so the next interval starts counting
                // at once. When the queue is empty, deleteNextBiome stops both timers instead.
                if (ticksUntilDelete <= 0) {
                    ticksUntilDelete = intervalTicks;
                    deleteNextBiome();
                }
            }
        }, 20L, 20L);

        // Runs once per second, starting with no delay. The biome name is shown red with a DELETED
        // tag once the biome is in deletedBiomes, and green otherwise.
        actionBarTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                String biomeName = formatBiomeName(p.getLocation().getBlock().getBiome().name());
                boolean isDeleted = deletedBiomes.contains(p.getLocation().getBlock().getBiome());
                String color = isDeleted ? "&c" : "&a";
                String suffix = isDeleted ? " &c&l(DELETED)" : "";
                p.sendActionBar(ChatColor.translateAlternateColorCodes('&',
                        "&7Biome: " + color + biomeName + suffix));
            }
        }, 0L, 20L);
    }

    /**
     * Both lists and the queue order are kept as they are. Column-clearing batches that are
     * already scheduled keep running.
     */
    public void stop() {
        if (task != null) task.cancel();
        if (actionBarTask != null) actionBarTask.cancel();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public List<Biome> getDeletedBiomes() {
        return Collections.unmodifiableList(deletedBiomes);
    }

    public List<Biome> getRemainingBiomes() {
        return remainingBiomes;
    }

    /**
     * The value is written to config before the restart, because start reads interval-seconds from
     * config rather than from this field. A restart also resets the countdown to the full new
     * interval.
     */
    public void setInterval(int seconds) {
        this.intervalSeconds = seconds;
        plugin.getConfig().set("interval-seconds", seconds);
        plugin.saveConfig();
        if (running) {
            stop();
            start();
        }
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    /**
     * Deletes a chosen biome at once and leaves the timer alone. remove does nothing when the
     * biome is not queued, for example an excluded end biome, but the biome is still recorded as
     * deleted and cleared.
     */
    public void forceDelete(Biome target) {
        remainingBiomes.remove(target);
        deletedBiomes.add(target);

        String biomeName = formatBiomeName(target.name());
        broadcast("&c&l[MelnoRen] &4&lFORCE DELETING: &f" + biomeName);
        broadcast("&7Blocks in this biome will be removed from bedrock to sky!");

        World world = getWorldForBiome(target);
        // Only chunks loaded at this moment are scanned. Chunks loaded later are handled by the
        // chunk-load listener through deleteChunkBlocks.
        List<long[]> columns = buildColumnList(world, target);
        if (!columns.isEmpty()) {
            scheduleColumnDeletion(world, columns, target, biomeName, 0);
        }
    }

    public void forceNext() {
        deleteNextBiome();
    }

    /**
     * Takes the head of the shuffled queue. With an empty queue it announces the end and stops
     * both timers instead.
     */
    private void deleteNextBiome() {
        if (remainingBiomes.isEmpty()) {
            broadcast("&4&lAll biomes have been deleted! You survived!");
            stop();
            return;
        }

        Biome target = remainingBiomes.remove(0);
        deletedBiomes.add(target);

        String biomeName = formatBiomeName(target.name());
        broadcast("&c&l[MelnoRen] &4&lDELETING: &f" + biomeName);
        broadcast("&7Blocks in this biome will be removed from bedrock to sky!");

        World world = getWorldForBiome(target);
        List<long[]> columns = buildColumnList(world, target);
        if (!columns.isEmpty()) {
            scheduleColumnDeletion(world, columns, target, biomeName, 0);
        }
    }

    // Each entry is {worldX, worldZ, minY, maxY} for a column containing the target biome
    private List<long[]> buildColumnList(World world, Biome target) {
        // Each loaded chunk first passes the coarse chunkHasBiome test. Then each of its 256
        // columns is checked at up to five sample heights, and the first match adds the column and
        // breaks, so a column is added at most once.
        List<long[]> columns = new ArrayList<>();
        for (Chunk chunk : world.getLoadedChunks()) {
            if (chunkHasBiome(chunk, target)) {
                int baseX = chunk.getX() * 16;
                int baseZ = chunk.getZ() * 16;
                int minY = world.getMinHeight();
                int maxY = world.getMaxHeight();
                // Heights outside the world are skipped below. With a minimum of -64 and a maximum
                // of 320, the samples are -59, 30, 64, 100 and 310.
                int[] sampleYs = { minY + 5, 30, 64, 100, maxY - 10 };

                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        for (int y : sampleYs) {
                            if (y >= minY && y < maxY) {
                                if (chunk.getBlock(x, y, z).getBiome() == target) {
                                    columns.add(new long[]{ baseX + x, baseZ + z, minY, maxY });
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return columns;
    }

    /**
     * Clears up to 48 columns from startIndex in a later tick, then schedules itself from where it
     * stopped, so 1000 columns take 21 ticks. Each deletion gets its own chain, so several chains
     * can run interleaved.
     */
    private void scheduleColumnDeletion(World world, List<long[]> columns, Biome target, String biomeName, int startIndex) {
        Bukkit.getScheduler().runTask(plugin, () -> {
            int end = Math.min(startIndex + COLUMNS_PER_TICK, columns.size());
            for (int i = startIndex; i < end; i++) {
                long[] col = columns.get(i);
                int wx = (int) col[0];
                int wz = (int) col[1];
                int minY = (int) col[2];
                int maxY = (int) col[3];

                for (int y = minY; y < maxY; y++) {
                    Block block = world.getBlockAt(wx, y, wz);
                    if (!block.getType().isAir()) {
                        // Passing false sets air without applying physics updates to neighbouring
                        // blocks.
                        block.setType(Material.AIR, false);
                    }
                }
            }

            if (end < columns.size()) {
                scheduleColumnDeletion(world, columns, target, biomeName, end);
            } else {
                // After the last batch, players in this world who stand in the deleted biome are
                // given an upward velocity of 1.
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getWorld().equals(world) && p.getLocation().getBlock().getBiome() == target) {
                        p.setVelocity(p.getVelocity().setY(1));
                    }
                }
            }
        });
    }

    /**
     * Coarse test over a 4-by-4 grid of columns (x and z of 0, 4, 8 and 12) at the same five
     * sample heights, up to 80 lookups. It returns on the first hit, so a chunk counts only when
     * the biome appears at one of those points.
     */
    public boolean chunkHasBiome(Chunk chunk, Biome target) {
        World world = chunk.getWorld();
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight();
        int[] sampleYs = { minY + 5, 30, 64, 100, maxY - 10 };

        for (int x = 0; x < 16; x += 4) {
            for (int z = 0; z < 16; z += 4) {
                for (int y : sampleYs) {
                    if (y >= minY && y < maxY) {
                        if (chunk.getBlock(x, y, z).getBiome() == target) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Per-chunk form of the column test and clear. Each column that matches at a sample height is
     * emptied from the bottom to the top of the world within this single call, with no spreading
     * over ticks.
     */
    public void deleteChunkBlocks(Chunk chunk, Biome target) {
        World world = chunk.getWorld();
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight();
        int[] sampleYs = { minY + 5, 30, 64, 100, maxY - 10 };
        int baseX = chunk.getX() * 16;
        int baseZ = chunk.getZ() * 16;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                boolean match = false;
                for (int y : sampleYs) {
                    if (y >= minY && y < maxY) {
                        if (chunk.getBlock(x, y, z).getBiome() == target) {
                            match = true;
                            break;
                        }
                    }
                }
                if (match) {
                    for (int y = minY; y < maxY; y++) {
                        Block block = world.getBlockAt(baseX + x, y, baseZ + z);
                        if (!block.getType().isAir()) {
                            block.setType(Material.AIR, false);
                        }
                    }
                }
            }
        }
    }

    private void broadcast(String msg) {
        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', msg));
    }

    /**
     * Lowercases the name, turns underscores into spaces and capitalises each word, skipping empty
     * pieces left by doubled underscores. For example, SOUL_SAND_VALLEY becomes Soul Sand Valley.
     */
    public static String formatBiomeName(String rawName) {
        String[] words = rawName.toLowerCase().replace("_", " ").split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }
}
