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

// A player: abilities (creative = instabuild) and item cooldowns.
public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC)
            .m_20712_("minecraft:player");

    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level) {
        super(TYPE, level);
    }

    // a message shown on the player's screen: the plain model has no screen
    public void m_5661_(Component message, boolean actionBar) {
    }

    public Abilities m_150110_() {
        return this.abilities;
    }

    public ItemCooldowns m_36335_() {
        return this.cooldowns;
    }

    public boolean m_7500_() {
        return this.abilities.f_35937_;
    }

    public void setCreative(boolean creative) {
        this.abilities.f_35937_ = creative;
        this.abilities.invulnerable = creative;
    }

    /**
     * Minecraft lets some damage, such as the void, pass a player's invulnerability; here that
     * ability blocks every source.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || this.abilities.invulnerable;
    }

    @Override
    protected SoundSource soundSource() {
        return SoundSource.PLAYERS;
    }

    /**
     * Minecraft's player tick also advances item cooldowns; here only the Forge start and end
     * events wrap the living tick.
     */
    @Override
    public void m_8119_() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(this, net.minecraftforge.event.TickEvent.Phase.START));
        super.m_8119_();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(this, net.minecraftforge.event.TickEvent.Phase.END));
    }
}
