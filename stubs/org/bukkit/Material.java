// Stand-in for the Bukkit API's Material: the block types the stand-in worlds hold.
package org.bukkit;

public enum Material {
    AIR, STONE;

    public boolean isAir() {
        return this == AIR;
    }
}
