// Stand-in for Minecraft's net.minecraft.world.entity.player.Player; not the game's code.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

// A player: abilities (creative = instabuild), spectating, and item cooldowns ticking with it.
public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC)
            .m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");

    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private boolean spectator;
    private Component lastMessage;

    protected Player(Level level) {
        super(TYPE, level);
    }

    // displayClientMessage (over the hotbar when actionBar); the plain model keeps the last one
    public void m_5661_(Component message, boolean actionBar) {
        this.lastMessage = message;
    }

    public Component getLastMessage() {
        return this.lastMessage;
    }

    public Abilities m_150110_() {
        return this.abilities;
    }

    public ItemCooldowns m_36335_() {
        return this.cooldowns;
    }

    // isCreative
    public boolean m_7500_() {
        return this.abilities.f_35937_;
    }

    public void setCreative(boolean creative) {
        this.abilities.f_35937_ = creative;
        this.abilities.invulnerable = creative;
        this.abilities.mayfly = creative;
    }

    @Override
    public boolean m_5833_() {
        return this.spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || this.abilities.invulnerable || this.spectator;
    }

    @Override
    protected SoundSource soundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public void m_8119_() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(this, net.minecraftforge.event.TickEvent.Phase.START));
        super.m_8119_();
        this.cooldowns.tick();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(this, net.minecraftforge.event.TickEvent.Phase.END));
    }
}
