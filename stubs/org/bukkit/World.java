// Stand-in for the Bukkit API's World: chunks of blocks, and a biome for each column from a fixed rule.
package org.bukkit;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    /** Biome areas are this many blocks wide, so one chunk holds several biomes. */
    private static final int BIOME_AREA = 8;

    private final Environment environment;
    private final int minHeight, maxHeight;
    private final Biome[] biomes;
    private final Map<Long, Chunk> chunks = new LinkedHashMap<>();

    public World(Environment environment, int minHeight, int maxHeight) {
        this.environment = environment;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        int nether = Biome.NETHER_WASTES.ordinal(), end = Biome.THE_END.ordinal();
        biomes = environment == Environment.NORMAL ? Arrays.copyOfRange(Biome.values(), 0, nether)
                : environment == Environment.NETHER ? Arrays.copyOfRange(Biome.values(), nether, end)
                : Arrays.copyOfRange(Biome.values(), end, Biome.values().length);
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getMinHeight() {
        return minHeight;
    }

    /** Exclusive: the highest block is at getMaxHeight() - 1. */
    public int getMaxHeight() {
        return maxHeight;
    }

    public Chunk[] getLoadedChunks() {
        return chunks.values().toArray(new Chunk[0]);
    }

    public boolean isChunkLoaded(int x, int z) {
        return chunks.containsKey(key(x, z));
    }

    /** Loads, and so generates, the chunk when it is not loaded yet. */
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(key(x, z), k -> new Chunk(this, x, z));
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Biome getBiome(int x, int z) {
        int areaX = Math.floorDiv(x, BIOME_AREA), areaZ = Math.floorDiv(z, BIOME_AREA);
        return biomes[Math.floorMod(areaX * 5 + areaZ * 7, biomes.length)];
    }

    /** The blocks of column x, z, from the bottom up. */
    public Material[] getColumn(int x, int z) {
        return getChunkAt(Math.floorDiv(x, 16), Math.floorDiv(z, 16)).columns[Math.floorMod(x, 16) * 16 + Math.floorMod(z, 16)];
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
