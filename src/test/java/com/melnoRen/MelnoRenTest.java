/*
 * Runs the plug-in on an in-process Server and drives it with console lines and ticks, checking
 * what it prints and which blocks it clears. Each test gets a fresh Server on its own temporary
 * plugins folder. Both the console and the single player print into one byte buffer. run and ticks
 * clear that buffer before each step, so they return only that step's text. columns counts cleared
 * columns of a biome by reading blocks straight from the loaded chunks.
 */
package com.melnoRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.event.world.ChunkLoadEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plug-in on the stand-in server, as the start command does, and drives it by console and ticks. */
class MelnoRenTest {

    /**
     * JUnit creates a new folder for each test, so the data folder starts with no config.yml and
     * the bundled default, with its 300-second interval, is copied in.
     */
    @TempDir
    File folder;
    /**
     * The PrintStream wrapping this buffer flushes on every println, so reading it straight after
     * a call sees everything that call printed.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // This reset matters when settimerChecksItsValueAndSavesIt calls start a second time: the
        // buffer then holds only the new Server's enable messages.
        output.reset();
        // The constructor also sets the static server that Bukkit's methods read, and enables the
        // plug-in, so enable messages are already in the buffer.
        server = new Server(folder, new PrintStream(output, true));
    }

    private String run(String line) throws Exception {
        output.reset();
        server.runConsoleLine(line);
        return output.toString();
    }

    private String ticks(int count) {
        output.reset();
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return output.toString();
    }

    private Biome nextBiome() throws Exception {
        // Takes the text after "Next up: " up to the line end, e.g. "Dark Forest", which becomes
        // DARK_FOREST.
        String name = run("bd remaining").split("Next up: ")[1].split("\n")[0].trim();
        return Biome.valueOf(name.toUpperCase().replace(' ', '_'));
    }

    /** {columns of the biome in the loaded chunks of every world, those of them cleared from the bottom up to the surface} */
    private int[] columns(Biome biome) {
        int[] count = new int[2];
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        // Biomes depend only on x and z, so the height used here does not change
                        // the result.
                        if (chunk.getBlock(x, Chunk.SURFACE, z).getBiome() != biome) continue;
                        count[0]++;
                        // A column counts as cleared when both its lowest block (y -64 in the
                        // overworld) and the block just under the surface (y 63) are air. Blocks
                        // between these two are not checked.
                        if (chunk.getBlock(x, world.getMinHeight(), z).getType() == Material.AIR
                                && chunk.getBlock(x, Chunk.SURFACE - 1, z).getType() == Material.AIR) count[1]++;
                    }
                }
            }
        }
        return count;
    }

    @Test
    void enableWritesConfigStartsTimerAndHandsOverCommand() throws Exception {
        assertTrue(output.toString().contains("MelnoRen enabled! A biome will be deleted every 300 seconds."));
        assertTrue(Files.readString(new File(folder, "MelnoRen/config.yml").toPath()).contains("interval-seconds: 300"));
        assertTrue(run("melnoren status").contains("MelnoRen: RUNNING"));
        // A leading slash is stripped before lookup, and both labels reach the same executor.
        assertTrue(run("/bd status").contains("MelnoRen: RUNNING"));
    }

    @Test
    void disableCancelsBothTasks() throws Exception {
        run("bd settimer 1");
        // stop returns false once onDisable has run.
        assertFalse(server.runConsoleLine("stop"));
        assertTrue(output.toString().contains("MelnoRen disabled."));
        // Even with a 1-second interval, 100 ticks print nothing, so no task is left scheduled.
        assertEquals("", ticks(100));
    }

    @Test
    void timedDeletionClearsTheQueueHeadInBatches() throws Exception {
        Biome next = nextBiome();
        Biome other = next == Biome.PLAINS ? Biome.FOREST : Biome.PLAINS;
        run("bd settimer 2");
        // At 20 ticks a second, 40 ticks cover the 2-second interval.
        String broadcast = ticks(40);
        assertTrue(broadcast.contains("DELETING: " + BiomeTimer.formatBiomeName(next.name())));
        assertTrue(broadcast.contains("Blocks in this biome will be removed from bedrock to sky!"));
        ticks(1);
        int[] firstBatch = columns(next);
        // One tick after the broadcast, exactly 48 columns are cleared. There are more columns of
        // the biome than that, so clearing continues over later ticks.
        assertEquals(48, firstBatch[1]);
        assertTrue(firstBatch[0] > 48);
        ticks(100);
        int[] done = columns(next);
        assertEquals(done[0], done[1]);
        assertEquals(0, columns(other)[1]);
    }

    @Test
    void countdownNamesTheNextBiomeThenCountsTheLastTenSeconds() throws Exception {
        String next = BiomeTimer.formatBiomeName(nextBiome().name());
        run("bd settimer 40");
        // 200 ticks are 10 seconds of a 40-second interval, which leaves 30 seconds.
        String warning = ticks(200);
        assertTrue(warning.contains(next + " will be deleted in 30 seconds!"), warning);
        // 600 more ticks reach the end of the interval, including the last-ten-second countdown
        // and the deletion.
        String last = ticks(600);
        for (int second = 10; second >= 1; second--) {
            assertTrue(last.contains(next + " in " + second + "..."), last);
        }
        assertFalse(last.contains(" in 11..."));
        assertTrue(last.contains("DELETING: " + next));
    }

    @Test
    void emptyQueueEndsTheRun() throws Exception {
        // The queue empties after values().length - 6 forced deletions, so the next call finds
        // nothing left.
        for (int i = 0; i < Biome.values().length - 6; i++) {
            run("bd forcenext");
        }
        assertTrue(run("bd forcenext").contains("No biomes left to delete!"));
        run("bd settimer 1");
        assertTrue(ticks(20).contains("All biomes have been deleted! You survived!"));
        assertTrue(run("bd status").contains("MelnoRen: STOPPED"));
    }

    @Test
    void actionBarMarksDeletedBiomeAndPlayerIsPushedUp() throws Exception {
        // The player stands at 0.5, 0.5, in biome area 0,0. floorMod(0, n) is 0, so the biome is
        // the first overworld biome, Plains.
        assertTrue(ticks(1).contains("[Player action bar] Biome: Plains\n"));
        run("bd forcenext plains");
        String after = ticks(20);
        assertTrue(after.contains("[Player action bar] Biome: Plains (DELETED)"));
        // setVelocity prints the vector, so this line shows the player was pushed straight up.
        assertTrue(after.contains("[Player velocity] 0.0,1.0,0.0"));
    }

    @Test
    void loadingChunksClearsDeletedBiomesExceptInTheEnd() throws Exception {
        run("bd forcenext plains");
        run("bd forcenext savanna");
        ticks(20);
        int before = columns(Biome.PLAINS)[0];
        // tp 300 300 loads chunks 16 to 20 on each axis, firing one ChunkLoadEvent per new chunk.
        // Deleted biomes in them must be cleared as they load.
        run("tp 300 300");
        int[] after = columns(Biome.PLAINS);
        assertTrue(after[0] > before);
        assertEquals(after[0], after[1]);
        int[] savanna = columns(Biome.SAVANNA);
        assertEquals(savanna[0], savanna[1]);

        run("bd forcenext the end");
        // Index 2 is the THE_END world.
        World end = Bukkit.getWorlds().get(2);
        // Only chunks -2 to 2 were loaded at start, so getChunkAt generates chunk 40,40 here. Its
        // event is fired by hand, because tp loads chunks only in the player's world.
        server.getPluginManager().callEvent(new ChunkLoadEvent(end.getChunkAt(40, 40)));
        int[] endColumns = columns(Biome.THE_END);
        assertTrue(endColumns[0] > 0);
        assertEquals(0, endColumns[1]);
    }

    @Test
    void netherBiomeIsClearedInTheNether() throws Exception {
        // The nether chunks around 0,0 were loaded when the Server was built, so they exist to be
        // cleared.
        run("bd forcenext nether wastes");
        ticks(40);
        int[] nether = columns(Biome.NETHER_WASTES);
        assertTrue(nether[0] > 0);
        assertEquals(nether[0], nether[1]);
    }

    @Test
    void commandsNeedPermissionAndShowHelpOtherwise() throws Exception {
        // The only player has no permissions, unlike the console.
        Player player = Bukkit.getOnlinePlayers().iterator().next();
        output.reset();
        server.dispatch(player, "bd status");
        assertTrue(output.toString().contains("You don't have permission."));
        assertFalse(output.toString().contains("MelnoRen:"));
        assertTrue(run("bd").contains("=== MelnoRen Commands ==="));
        assertTrue(run("bd nonsense").contains("=== MelnoRen Commands ==="));
    }

    @Test
    void startAndStop() throws Exception {
        assertTrue(run("bd start").contains("MelnoRen is already running!"));
        assertTrue(run("bd stop").contains("MelnoRen stopped."));
        assertTrue(run("bd stop").contains("MelnoRen is not running."));
        assertTrue(run("bd start").contains("MelnoRen started!"));
    }

    @Test
    void forcenextListAndRemaining() throws Exception {
        String head = BiomeTimer.formatBiomeName(nextBiome().name());
        assertTrue(run("bd forcenext").contains("Force deleting next biome!"));
        assertTrue(run("bd list").contains("  - " + head));
        String named = run("bd forcenext dark forest");
        assertTrue(named.contains("FORCE DELETING: Dark Forest") && named.contains("Force deleting Dark Forest!"), named);
        assertTrue(run("bd forcenext dark_forest").contains("Dark Forest is already deleted!"));
        // An unknown name is reported upper-cased, with underscores for spaces.
        assertTrue(run("bd forcenext nowhere land").contains("Unknown biome: NOWHERE_LAND"));
        String list = run("bd list");
        assertTrue(list.contains("Deleted biomes (2):") && list.contains("  - Dark Forest"), list);
        // Two deletions leave two fewer than the values().length - 6 that emptyQueueEndsTheRun
        // empties.
        assertTrue(run("bd remaining").contains("Remaining: " + (Biome.values().length - 8) + " biomes"));
    }

    @Test
    void settimerChecksItsValueAndSavesIt() throws Exception {
        assertTrue(run("bd settimer").contains("Current interval: 300s (5m)"));
        assertTrue(run("bd settimer abc").contains("Invalid number: abc"));
        assertTrue(run("bd settimer 0").contains("Must be at least 1 second."));
        assertTrue(run("bd settimer 90").contains("Timer set to 90s (1m 30s)!"));
        assertTrue(Files.readString(new File(folder, "MelnoRen/config.yml").toPath()).contains("interval-seconds: 90"));
        // stop runs onDisable. start then builds a new Server on the same folder, where config.yml
        // already exists, so the saved 90 is read instead of the default.
        server.runConsoleLine("stop");
        start();
        assertTrue(output.toString().contains("A biome will be deleted every 90 seconds."));
    }

    @Test
    void tabCompletesSubcommandsAndUndeletedBiomes() throws Exception {
        // A trailing tab asks for completions, which print joined by spaces; "st" matches three
        // subcommands.
        assertEquals("start stop status\n", run("bd st\t"));
        assertEquals("dark_forest\n", run("bd forcenext dar\t"));
        run("bd forcenext dark forest");
        // A deleted biome is no longer offered, so the empty list prints as an empty line.
        assertEquals("\n", run("bd forcenext dar\t"));
    }
}
