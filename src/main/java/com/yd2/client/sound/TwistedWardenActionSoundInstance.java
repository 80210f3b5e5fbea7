/*
 * Plays one layer of a twisted warden's spin or vomit action sound and keeps it attached to that
 * warden while the action lasts. Each Layer fixes its Profile, base volume, pitch and looping
 * flag. The constructor picks the sound event from the layer and sets position and volume once.
 * The tick override then re-checks the warden, moves the sound to it and recomputes the volume,
 * stopping when the action ends or the volume drops to near zero. stopImmediately lets an outside
 * owner end the layer at any time.
 */
package com.yd2.client.sound;

import com.yd2.entity.boss.TwistedWardenEntity;
import com.yd2.ydtwo.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TwistedWardenActionSoundInstance extends AbstractTickableSoundInstance {
    public enum Profile {
        SPIN,
        VOMIT
    }

    /**
     * Pitch and looping are applied once in the constructor. At play time only baseVolume is
     * scaled, by the vomit fade.
     */
    public enum Layer {
        SPIN_MAIN(Profile.SPIN, 1.0F, 1.0F, false),
        SPIN_WHISPERS(Profile.SPIN, 0.65F, 0.96F, true),
        VOMIT_WIND(Profile.VOMIT, 0.90F, 0.94F, true),
        VOMIT_WHISPERS(Profile.VOMIT, 0.72F, 0.96F, true),
        VOMIT_ECHOES(Profile.VOMIT, 0.82F, 0.92F, true),
        VOMIT_MOUTH_OPEN(Profile.VOMIT, 1.0F, 0.92F, false);

        private final Profile profile;
        private final float baseVolume;
        private final float pitch;
        private final boolean looping;

        Layer(Profile profile, float baseVolume, float pitch, boolean looping) {
            this.profile = profile;
            this.baseVolume = baseVolume;
            this.pitch = pitch;
            this.looping = looping;
        }

        public Profile profile() {
            return profile;
        }
    }

    private final TwistedWardenEntity warden;
    private final Layer layer;

    public TwistedWardenActionSoundInstance(TwistedWardenEntity warden, Layer layer) {
        // The sound event comes from resolveSound, so SPIN_WHISPERS and VOMIT_WHISPERS share one
        // event and differ only in volume and pitch.
        super(resolveSound(layer), SoundSource.HOSTILE, RandomSource.m_216327_());
        this.warden = warden;
        this.layer = layer;
        this.f_119578_ = layer.looping;
        this.f_119579_ = 0;
        this.f_119574_ = layer.pitch;
        this.f_119582_ = false;
        // Linear attenuation makes the layer fade with distance from the warden's position.
        this.f_119580_ = SoundInstance.Attenuation.LINEAR;
        // Position and volume are set here so they are already right before the first tick.
        updatePosition();
        updateVolume();
    }

    @Override
    public void m_7788_() {
        if (!shouldKeepPlaying()) {
            m_119609_();
            return;
        }
        updatePosition();
        updateVolume();
        // When the vomit fade reaches 0 the volume becomes 0, and the layer stops instead of
        // playing silently.
        if (this.f_119573_ <= 0.001F) {
            m_119609_();
        }
    }

    public boolean shouldKeepPlaying() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns false if the client has no level, if the warden is in a different level from the
        // client's current one, or if either of the warden's own state checks fails. Otherwise the
        // layer lasts exactly as long as its profile's action flag.
        if (minecraft.f_91073_ == null || warden.m_9236_() != minecraft.f_91073_ || warden.m_213877_() || !warden.m_6084_()) {
            return false;
        }
        return switch (layer.profile) {
            case SPIN -> warden.isSpinLoopSoundActive();
            case VOMIT -> warden.isVomitSoundActive();
        };
    }

    public Profile getProfile() {
        return layer.profile;
    }

    public TwistedWardenEntity getWarden() {
        return warden;
    }

    public void stopImmediately() {
        m_119609_();
    }

    private void updatePosition() {
        this.f_119575_ = warden.m_20185_();
        // The vertical coordinate adds half of m_20206_() to m_20186_(). For example, 10.0 and 2.0
        // give 11.0.
        this.f_119576_ = warden.m_20186_() + (warden.m_20206_() * 0.5D);
        this.f_119577_ = warden.m_20189_();
    }

    private void updateVolume() {
        // Spin layers always use full gain. Vomit layers follow the fade value clamped to 0..1.
        // For example, VOMIT_WHISPERS with a fade of 0.5 gets 0.72 * 0.5 = 0.36, and a fade of 1.4
        // is clamped to 1, giving 0.72.
        float actionGain = switch (layer.profile) {
            case SPIN -> 1.0F;
            case VOMIT -> warden.getVomitSoundFade(1.0F);
        };
        this.f_119573_ = layer.baseVolume * Mth.m_14036_(actionGain, 0.0F, 1.0F);
    }

    private static SoundEvent resolveSound(Layer layer) {
        // This switch has no default, so adding a Layer constant without a case here will not
        // compile.
        return switch (layer) {
            case SPIN_MAIN -> ModSounds.TWISTED_WARDEN_SPIN.get();
            case SPIN_WHISPERS, VOMIT_WHISPERS -> ModSounds.TWISTED_WARDEN_SOUL_WHISPERS.get();
            case VOMIT_WIND -> ModSounds.TWISTED_WARDEN_SOUL_WIND.get();
            case VOMIT_ECHOES -> ModSounds.TWISTED_WARDEN_SOUL_ECHOES.get();
            case VOMIT_MOUTH_OPEN -> ModSounds.TWISTED_WARDEN_MOUTH_OPEN.get();
        };
    }
}
