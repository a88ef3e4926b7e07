// Stand-in for the Bukkit API's Chunk: a 16x16 area of a stand-in world, generated when it loads.
package org.bukkit;

import java.util.Arrays;

import org.bukkit.block.Block;

public class Chunk {
    /** The surface: blocks below it are STONE, blocks from it up are AIR. */
    public static final int SURFACE = 64;

    private final World world;
    private final int x, z;
    final Material[][] columns = new Material[256][];

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new Material[world.getMaxHeight() - world.getMinHeight()];
            Arrays.fill(columns[i], Material.AIR);
            Arrays.fill(columns[i], 0, SURFACE - world.getMinHeight(), Material.STONE);
        }
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public World getWorld() {
        return world;
    }

    /** x and z inside the chunk (0 to 15), y a world height. */
    public Block getBlock(int x, int y, int z) {
        return world.getBlockAt(this.x * 16 + x, y, this.z * 16 + z);
    }
}
