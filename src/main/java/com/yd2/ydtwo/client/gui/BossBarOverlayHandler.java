/*
 * Replaces the vanilla boss bar drawing on the client with textured, animated bars, keeping one
 * state object per boss-event UUID in a shared static map. addBossBar and removeBossBar create an
 * entry or mark it for removal. For each tracked bar, the progress event cancels the vanilla draw,
 * advances the health animation toward the event's progress, and draws four layers: background,
 * hurt strip, fill strip and overlay. It also records the last name, y and height. Bars marked for
 * removal are instead redrawn by the post-GUI render event at their last position, held, faded and
 * then dropped. Texture sizes and visible-pixel bounds are read from resources once and cached per
 * texture.
 */
package com.yd2.ydtwo.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.yd2.ydtwo.YDTwo;
import com.yd2.ydtwo.boss.BossBarStyle;
import com.yd2.ydtwo.client.events.YDLClientBossMusic;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ydtwo", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BossBarOverlayHandler {
    private static final ResourceLocation BOSS_BACKGROUND = texture("bossbar_bg.png");
    private static final ResourceLocation MINIBOSS_BACKGROUND = texture("minibossbar_bg.png");
    private static final ResourceLocation BOSS_HURT = texture("bossbar_hurt.png");
    private static final ResourceLocation MINIBOSS_HURT = texture("minibossbar_hurt.png");

    /**
     * Entries are added only by addBossBar and leave only through the removal sweep in
     * onRenderGuiPost or the clears that run when minecraft.f_91073_ is null.
     */
    private static final Map<UUID, AnimatedBossBar> BARS = new HashMap<>();
    /**
     * Both caches keep whatever the reader returns, including the 200x25 fallback, so a missing or
     * broken texture is looked up only once.
     */
    private static final Map<ResourceLocation, TextureSize> TEXTURE_SIZES = new HashMap<>();
    private static final Map<ResourceLocation, TextureBounds> TEXTURE_BOUNDS = new HashMap<>();

    private static final int FADE_IN_TICKS = 10;
    private static final int REMOVE_HOLD_TICKS = 20;
    private static final int FADE_OUT_TICKS = 10;
    /**
     * Both holds are one second of wall-clock time, measured with System.nanoTime rather than
     * ticks.
     */
    private static final long INTRO_HOLD_NANOS = 1_000_000_000L;
    private static final long HURT_HOLD_NANOS = 1_000_000_000L;
    /**
     * Speeds are fractions of the full bar per second, so 1.8 fills an empty bar in about 0.56 s.
     */
    private static final float FILL_RISE_SPEED_PER_SECOND = 1.8F;
    private static final float HURT_CATCHUP_SPEED_PER_SECOND = 1.25F;
    private static final float HURT_DEATH_CATCHUP_SPEED_PER_SECOND = 4.0F;

    private BossBarOverlayHandler() {
    }

    /**
     * For a new id, this starts a fade-in from the current tick. For a known id, it swaps the
     * style and cancels any pending removal. The animation restarts only if the bar was
     * mid-removal, so it re-enters like a fresh bar; otherwise it continues undisturbed.
     */
    public static void addBossBar(UUID barId, BossBarStyle style) {
        if (barId == null || style == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int now = minecraft.f_91065_.m_93079_();
        AnimatedBossBar existing = BARS.get(barId);

        if (existing == null) {
            BARS.put(barId, new AnimatedBossBar(style, now));
            return;
        }

        boolean wasRemoving = existing.isRemoving();
        existing.style = style;
        // -1 is the sentinel that isRemoving treats as not removing.
        existing.removeStartedTick = -1;

        if (wasRemoving) {
            existing.addedTick = now;
            existing.resetHealthAnimation();
        }
    }

    /**
     * Unknown ids are ignored. A repeated call while the bar is already removing keeps the
     * original start tick, so the hold and fade are not restarted.
     */
    public static void removeBossBar(UUID barId, BossBarStyle style, boolean defeated) {
        if (barId == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int now = minecraft.f_91065_.m_93079_();
        AnimatedBossBar state = BARS.get(barId);

        if (state == null) {
            return;
        }

        if (style != null) {
            state.style = style;
        }

        if (defeated) {
            // Emptying here makes the removal hold show a drained bar with no hurt strip, because
            // the removal path never updates the animation.
            forceEmpty(state);
        }

        if (!state.isRemoving()) {
            state.removeStartedTick = now;
        }
    }

    /**
     * Clearing whenever minecraft.f_91073_ is null drops all state, so bars left from one session
     * cannot leak into the next.
     */
    public static void clientTick() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            BARS.clear();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the end phase: bar state and the boss music fade both advance here.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        clientTick();
        YDLClientBossMusic.tickClient();
    }

    @SubscribeEvent
    public static void onBossBarRender(CustomizeGuiOverlayEvent.BossEventProgress event) {
        UUID barId = event.getBossEvent().m_18860_();
        AnimatedBossBar state = BARS.get(barId);

        if (state == null) {
            return;
        }

        // Cancelled for every tracked bar, including removing ones, so vanilla never draws a bar
        // this class tracks.
        event.setCanceled(true);

        if (state.isRemoving()) {
            // A removing bar is drawn later by onRenderGuiPost. Reserving its last height keeps
            // the bars below it from jumping up during the hold and fade. A bar that was never
            // rendered reserves 0.
            event.setIncrement(Math.max(0, state.lastTotalHeight));
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        GuiGraphics gui = event.getGuiGraphics();
        int now = minecraft.f_91065_.m_93079_();

        float targetProgress = clamp01(event.getBossEvent().m_142717_());
        // The animation advances even while the fade-in alpha is still 0, so its timing starts
        // from the first rendered frame.
        updateHealthAnimation(state, targetProgress);

        ResourceLocation background = state.style.isMiniBoss()
                ? MINIBOSS_BACKGROUND
                : BOSS_BACKGROUND;
        TextureSize backgroundSize = getTextureSize(background);

        int screenWidth = minecraft.m_91268_().m_85445_();
        // Centres the background, e.g. screen width 480 and a 200-pixel texture give x = 240 - 100
        // = 140.
        int x = screenWidth / 2 - backgroundSize.width() / 2;
        int y = Math.max(0, event.getY());
        Component name = event.getBossEvent().m_18861_();
        // 9 is the font line height
        int totalHeight = backgroundSize.height() + 9 + 4;

        // Saved because the removal path gets no event and must redraw from these values.
        state.lastName = name;
        state.lastY = y;
        state.lastTotalHeight = totalHeight;

        // Alpha is 0 on the tick the bar was added and reaches 0.5 five ticks later, so nothing is
        // drawn on the first tick.
        float alpha = getFadeInAlpha(state, now);
        if (alpha > 0.0F) {
            drawBossBar(gui, x, y, state, alpha);
            drawName(gui, minecraft, name, y + backgroundSize.height() + 2, alpha);
        }

        event.setIncrement(totalHeight);
    }

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            BARS.clear();
            return;
        }

        int now = minecraft.f_91065_.m_93079_();
        int screenWidth = minecraft.m_91268_().m_85445_();
        GuiGraphics gui = event.getGuiGraphics();

        // Bars being removed are drawn here, held briefly and then faded out
        BARS.entrySet().removeIf(entry -> {
            AnimatedBossBar state = entry.getValue();
            if (!state.isRemoving()) {
                return false;
            }

            // With removeStartedTick 100, tick 125 gives age 25, fade progress 5/10 and alpha 0.5.
            // From tick 130 the entry is removed.
            int age = now - state.removeStartedTick;
            if (age >= REMOVE_HOLD_TICKS + FADE_OUT_TICKS) {
                return true;
            }

            float alpha;
            if (age < REMOVE_HOLD_TICKS) {
                alpha = 1.0F;
            } else {
                float fadeProgress = (age - REMOVE_HOLD_TICKS) / (float) FADE_OUT_TICKS;
                alpha = 1.0F - clamp01(fadeProgress);
            }

            if (alpha <= 0.0F) {
                return true;
            }

            ResourceLocation background = state.style.isMiniBoss()
                    ? MINIBOSS_BACKGROUND
                    : BOSS_BACKGROUND;
            TextureSize backgroundSize = getTextureSize(background);

            int x = screenWidth / 2 - backgroundSize.width() / 2;
            // A bar removed before it was ever rendered still has lastY 0 and the empty initial
            // name.
            int y = Math.max(0, state.lastY);

            // The stored progress is drawn frozen, since no animation update happens on this path.
            drawBossBar(gui, x, y, state, alpha);
            drawName(gui, minecraft, state.lastName, y + backgroundSize.height() + 2, alpha);

            return false;
        });
    }

    /**
     * Layer order matters: the fill is drawn over the hurt strip, so only the part of the hurt
     * strip beyond the current fill stays visible.
     */
    private static void drawBossBar(GuiGraphics gui, int x, int y, AnimatedBossBar state, float alpha) {
        ResourceLocation background = state.style.isMiniBoss()
                ? MINIBOSS_BACKGROUND
                : BOSS_BACKGROUND;
        ResourceLocation hurt = state.style.isMiniBoss()
                ? MINIBOSS_HURT
                : BOSS_HURT;
        ResourceLocation full = state.style.fullTexture();
        ResourceLocation overlay = state.style.overlayTexture();
        getTextureSize(background);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // One shader alpha fades all four layers together. It is reset to opaque afterwards so
        // later GUI drawing is not tinted.
        RenderSystem.setShaderColor(1F, 1F, 1F, alpha);

        blitWhole(gui, background, x, y);
        blitProgress(gui, hurt, x, y, state.hurtProgress);
        blitProgress(gui, full, x, y, state.visualFillProgress);
        blitWhole(gui, overlay, x, y);

        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    }

    private static void blitWhole(GuiGraphics gui, ResourceLocation texture, int x, int y) {
        TextureSize size = getTextureSize(texture);
        gui.m_280163_(texture, x, y, 0.0F, 0.0F, size.width(), size.height(), size.width(), size.height());
    }

    /**
     * Crops the texture from the left edge of its visible bounds. With bounds x=10 and width 180,
     * progress 0.5 draws 90 pixels at barX+10 from u=10. Truncation means progress below 1/180
     * draws nothing.
     */
    private static void blitProgress(GuiGraphics gui, ResourceLocation texture, int barX, int barY, float progress) {
        TextureSize size = getTextureSize(texture);
        TextureBounds bounds = getTextureBounds(texture);
        int width = (int) (clamp01(progress) * bounds.width());
        if (width <= 0) {
            return;
        }

        gui.m_280163_(
                texture,
                barX + bounds.x(),
                barY + bounds.y(),
                bounds.x(),
                bounds.y(),
                width,
                bounds.height(),
                size.width(),
                size.height()
        );
    }

    private static void drawName(GuiGraphics gui, Minecraft minecraft, Component name, int y, float alpha) {
        if (name == null) {
            return;
        }

        int width = minecraft.f_91062_.m_92852_(name);
        // Centred on the screen by its measured text width, independent of the bar texture.
        int x = minecraft.m_91268_().m_85445_() / 2 - width / 2;

        gui.m_280430_(minecraft.f_91062_, name, x, y, withAlpha(0xFFFFFF, alpha));
    }

    /**
     * Uses wall-clock nanoseconds, so animation speed does not depend on frame rate. The first
     * call only initialises: the hurt strip equals the target, normal bars show it at once, and
     * mini-boss bars start empty for their intro.
     */
    private static void updateHealthAnimation(AnimatedBossBar state, float targetProgress) {
        targetProgress = clamp01(targetProgress);
        long now = System.nanoTime();

        if (state.lastVisualNanos < 0L) {
            state.lastVisualNanos = now;
            state.introStartedNanos = now;
            state.lastTargetProgress = targetProgress;
            state.hurtProgress = targetProgress;

            if (state.style.isMiniBoss()) {
                state.visualFillProgress = 0.0F;
                state.introDone = false;
            } else {
                state.visualFillProgress = targetProgress;
                state.introDone = true;
            }

            return;
        }

        long elapsedNanos = now - state.lastVisualNanos;
        state.lastVisualNanos = now;

        float deltaSeconds = elapsedNanos / 1_000_000_000F;
        if (deltaSeconds <= 0.0F) {
            return;
        }

        // Capping the step at 0.1 s means a long stall moves the fill by at most 0.18 of the bar
        // instead of jumping.
        deltaSeconds = Math.min(deltaSeconds, 0.1F);

        // The small epsilon stops float noise in the reported progress from counting as damage or
        // as an empty bar.
        boolean damageHappened = targetProgress < state.lastTargetProgress - 0.00001F;
        boolean empty = targetProgress <= 0.00001F;

        // Mini-boss bars start empty and fill up after a short hold
        if (state.style.isMiniBoss() && !state.introDone) {
            long introAge = now - state.introStartedNanos;
            // During the intro the hurt strip tracks health directly, so no lag strip appears
            // behind the rising fill.
            state.hurtProgress = targetProgress;

            if (damageHappened) {
                state.lastDamageNanos = now;
            }

            if (introAge < INTRO_HOLD_NANOS) {
                state.visualFillProgress = 0.0F;
                state.lastTargetProgress = targetProgress;
                return;
            }

            state.visualFillProgress = approach(state.visualFillProgress, targetProgress, FILL_RISE_SPEED_PER_SECOND * deltaSeconds);

            // Snapping within 0.002 ends the intro. After that, the shared damage and heal rules
            // below apply.
            if (Math.abs(state.visualFillProgress - targetProgress) <= 0.002F) {
                state.visualFillProgress = targetProgress;
                state.introDone = true;
            }

            state.clampProgress();
            state.lastTargetProgress = targetProgress;
            return;
        }

        // On damage, the fill drops at once while the hurt strip stays at the previous health or
        // higher, and the one-second hold restarts. From 0.8 to 0.6, hurt waits 1 s and then
        // shrinks at 1.25 per second, reaching 0.6 in 0.16 s.
        if (damageHappened) {
            float previousHealth = state.lastTargetProgress;
            state.visualFillProgress = targetProgress;
            state.hurtProgress = Math.max(state.hurtProgress, previousHealth);
            // At zero health, the far-past damage time skips the hold.
            state.lastDamageNanos = empty ? Long.MIN_VALUE / 2L : now;
        } else if (targetProgress > state.visualFillProgress + 0.00001F) {
            state.visualFillProgress = approach(state.visualFillProgress, targetProgress, FILL_RISE_SPEED_PER_SECOND * deltaSeconds);
            if (state.hurtProgress < state.visualFillProgress) {
                state.hurtProgress = state.visualFillProgress;
            }
        } else {
            state.visualFillProgress = targetProgress;
        }

        // An empty bar drains its hurt strip at the faster death speed, with no hold.
        if (empty) {
            state.hurtProgress = approach(state.hurtProgress, state.visualFillProgress,
                    HURT_DEATH_CATCHUP_SPEED_PER_SECOND * deltaSeconds);
        } else if (now - state.lastDamageNanos >= HURT_HOLD_NANOS) {
            state.hurtProgress = approach(state.hurtProgress, state.visualFillProgress,
                    HURT_CATCHUP_SPEED_PER_SECOND * deltaSeconds);
        }

        // Keeps the rule that the hurt strip is never shorter than the fill, so drawing it
        // underneath is meaningful.
        if (state.hurtProgress < state.visualFillProgress) {
            state.hurtProgress = state.visualFillProgress;
        }

        state.clampProgress();
        state.lastTargetProgress = targetProgress;
    }

    /**
     * Marks the animation as initialised and the intro finished, with no hold pending, so no intro
     * or lag strip can follow.
     */
    private static void forceEmpty(AnimatedBossBar state) {
        state.visualFillProgress = 0.0F;
        state.hurtProgress = 0.0F;
        state.lastTargetProgress = 0.0F;
        state.lastDamageNanos = Long.MIN_VALUE / 2L;
        state.lastVisualNanos = System.nanoTime();
        state.introDone = true;
    }

    private static float getFadeInAlpha(AnimatedBossBar state, int now) {
        // A negative age clamps to alpha 0.
        int age = now - state.addedTick;
        return clamp01(age / (float) FADE_IN_TICKS);
    }

    /**
     * Moves by at most the given amount without overshooting, e.g. 0.2 toward 0.5 by 0.18 gives
     * 0.38, and 0.45 toward 0.5 by 0.18 gives 0.5.
     */
    private static float approach(float current, float target, float amount) {
        if (current < target) {
            return Math.min(target, current + amount);
        }
        if (current > target) {
            return Math.max(target, current - amount);
        }
        return current;
    }

    private static int withAlpha(int rgb, float alpha) {
        // Alpha 0.5 gives 127, so white becomes 0x7FFFFFFF.
        int value = (int) (clamp01(alpha) * 255.0F);
        return (value << 24) | (rgb & 0x00FFFFFF);
    }

    private static float clamp01(float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }

    private static TextureSize getTextureSize(ResourceLocation texture) {
        return TEXTURE_SIZES.computeIfAbsent(texture, BossBarOverlayHandler::readTextureSize);
    }

    /**
     * Falls back to 200x25 when the resource is missing, cannot be read, or ImageIO.read finds no
     * reader and returns null.
     */
    private static TextureSize readTextureSize(ResourceLocation texture) {
        Minecraft minecraft = Minecraft.m_91087_();
        Optional<Resource> resource = minecraft.m_91098_().m_213713_(texture);
        if (resource.isEmpty()) {
            YDTwo.LOGGER.warn("Missing boss-bar texture: {}", texture);
            return new TextureSize(200, 25);
        }

        try (InputStream input = resource.get().m_215507_()) {
            BufferedImage image = ImageIO.read(input);
            if (image != null) {
                return new TextureSize(image.getWidth(), image.getHeight());
            }
        } catch (Exception exception) {
            YDTwo.LOGGER.warn("Failed reading boss-bar texture size: {}", texture, exception);
        }

        return new TextureSize(200, 25);
    }

    private static TextureBounds getTextureBounds(ResourceLocation texture) {
        return TEXTURE_BOUNDS.computeIfAbsent(texture, BossBarOverlayHandler::readTextureBounds);
    }

    // Bounding box of the visible (alpha > 8) pixels of the texture
    private static TextureBounds readTextureBounds(ResourceLocation texture) {
        // Failures fall back to the whole texture via getTextureSize, which can fill the size
        // cache from inside this cache's computeIfAbsent. That is a different map.
        Minecraft minecraft = Minecraft.m_91087_();
        Optional<Resource> resource = minecraft.m_91098_().m_213713_(texture);
        if (resource.isEmpty()) {
            TextureSize size = getTextureSize(texture);
            return new TextureBounds(0, 0, size.width(), size.height());
        }

        try (InputStream input = resource.get().m_215507_()) {
            BufferedImage image = ImageIO.read(input);
            if (image == null) {
                TextureSize size = getTextureSize(texture);
                return new TextureBounds(0, 0, size.width(), size.height());
            }

            // Starting the minimums at the image size and the maximums at -1 lets the first
            // visible pixel set both, e.g. visible columns 3 to 196 give x 3 and width 194.
            int minX = image.getWidth();
            int minY = image.getHeight();
            int maxX = -1;
            int maxY = -1;

            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int alpha = (image.getRGB(x, y) >>> 24) & 0xFF;
                    if (alpha <= 8) {
                        continue;
                    }

                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }

            // A fully transparent image leaves the maximums at -1, so the whole image is used.
            if (maxX < minX || maxY < minY) {
                return new TextureBounds(0, 0, image.getWidth(), image.getHeight());
            }

            return new TextureBounds(minX, minY, maxX - minX + 1, maxY - minY + 1);
        } catch (Exception exception) {
            YDTwo.LOGGER.warn("Failed reading boss-bar texture bounds: {}", texture, exception);
            TextureSize size = getTextureSize(texture);
            return new TextureBounds(0, 0, size.width(), size.height());
        }
    }

    private static ResourceLocation texture(String fileName) {
        // All textures, including the style's fill and overlay, are sized and cropped from their
        // own image files.
        return new ResourceLocation("ydtwo", "textures/boss_bar/" + fileName);
    }

    private record TextureSize(int width, int height) {
    }

    /**
     * Coordinates are in texture pixels and are used both as the screen offset and as the UV
     * origin when cropping.
     */
    private record TextureBounds(int x, int y, int width, int height) {
    }

    /**
     * Holds one bar's fade timing in ticks and its health animation in nanoseconds. Fill and hurt
     * are fractions from 0 to 1.
     */
    private static final class AnimatedBossBar {
        BossBarStyle style;
        Component lastName = Component.m_237119_();
        int addedTick;
        int removeStartedTick = -1;
        int lastY;
        int lastTotalHeight;
        float visualFillProgress;
        float hurtProgress;
        float lastTargetProgress = -1.0F;
        long introStartedNanos = -1L;
        /**
         * Half of Long.MIN_VALUE keeps the timer far in the past while keeping now minus it from
         * overflowing for ordinary nanoTime values.
         */
        long lastDamageNanos = Long.MIN_VALUE / 2L;
        /**
         * -1 means the first animation update has not run yet. updateHealthAnimation uses it to
         * decide whether to initialise.
         */
        long lastVisualNanos = -1L;
        boolean introDone;

        AnimatedBossBar(BossBarStyle style, int addedTick) {
            this.style = style;
            this.addedTick = addedTick;
            resetHealthAnimation();
        }

        boolean isRemoving() {
            return removeStartedTick >= 0;
        }

        /**
         * Puts the bar back into the state updateHealthAnimation initialises on its next call. The
         * intro counts as already done for every bar that is not a mini-boss.
         */
        void resetHealthAnimation() {
            visualFillProgress = 0.0F;
            hurtProgress = 0.0F;
            lastTargetProgress = -1.0F;
            introStartedNanos = -1L;
            lastDamageNanos = Long.MIN_VALUE / 2L;
            lastVisualNanos = -1L;
            introDone = !style.isMiniBoss();
        }

        void clampProgress() {
            visualFillProgress = clamp01(visualFillProgress);
            hurtProgress = clamp01(hurtProgress);
        }
    }
}
