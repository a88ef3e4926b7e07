// Stand-in for the Bukkit API's ChunkLoadEvent: fired when a chunk loads.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;

public class ChunkLoadEvent {
    private final Chunk chunk;

    public ChunkLoadEvent(Chunk chunk) {
        this.chunk = chunk;
    }

    public World getWorld() {
        return chunk.getWorld();
    }

    public Chunk getChunk() {
        return chunk;
    }
}
