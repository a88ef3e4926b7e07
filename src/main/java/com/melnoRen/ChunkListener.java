/*
 * Clears blocks of already deleted biomes from each chunk as it loads in a normal or nether world,
 * so terrain that loads after a deletion is emptied too. End and other environments are skipped.
 */
package com.melnoRen;

import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public class ChunkListener implements Listener {

    private final BiomeTimer biomeTimer;

    public ChunkListener(BiomeTimer biomeTimer) {
        this.biomeTimer = biomeTimer;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        World.Environment env = event.getWorld().getEnvironment();
        if (env != World.Environment.NORMAL && env != World.Environment.NETHER) {
            return;
        }

        // Each deleted biome is tested and cleared separately, in deletion order.
        for (Biome deleted : biomeTimer.getDeletedBiomes()) {
            if (biomeTimer.chunkHasBiome(event.getChunk(), deleted)) {
                biomeTimer.deleteChunkBlocks(event.getChunk(), deleted);
            }
        }
    }
}
