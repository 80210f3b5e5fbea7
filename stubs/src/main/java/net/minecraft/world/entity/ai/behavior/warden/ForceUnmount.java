// Stand-in for Minecraft's net.minecraft.world.entity.ai.behavior.warden.ForceUnmount; not the game's code.
package net.minecraft.world.entity.ai.behavior.warden;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;

// Gets the entity off whatever it rides; nothing rides in the plain model, so it never starts.
public class ForceUnmount extends BehaviorControl.Timed<LivingEntity> {
    public ForceUnmount() {
        super(1, 1);
    }

    @Override
    protected boolean canStart(ServerLevel level, LivingEntity entity) {
        return entity.m_20159_();
    }
}
