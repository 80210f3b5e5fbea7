// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache; not the game's code.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

// Every chunk of the plain level is loaded.
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        // A fresh chunk is built on each call; Minecraft returns the loaded one or null.
        return new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
    }
}
