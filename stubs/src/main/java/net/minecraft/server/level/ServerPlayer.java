// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer; not the game's code.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

// A player on the server, with its connection.
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    // sound playback is not modelled
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_());
    }

    // Breaks a block as the player: the break event is posted first (cancelled: nothing happens),
    // then the block goes, dropping its loot unless the player is in creative.
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, this))) {
            return false;
        }
        return level.m_46953_(pos, !m_7500_(), this);
    }
}
