// Stand-in for the Bukkit API's Block: one position of a stand-in world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Biome getBiome() {
        return world.getBiome(x, z);
    }

    public Material getType() {
        return world.getColumn(x, z)[y - world.getMinHeight()];
    }

    /** The stand-in has no physics, so applyPhysics changes nothing. */
    public void setType(Material type, boolean applyPhysics) {
        world.getColumn(x, z)[y - world.getMinHeight()] = type;
    }
}
