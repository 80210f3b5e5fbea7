// Stand-in for Minecraft's net.minecraft.client.Minecraft; not the game's code.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

// The client: its level and player, camera (in the game renderer), HUD, and the renderers, buffers
// and managers the mod reaches. Assets are read from the classpath; nothing is shown or heard.
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_; // level
    public Player f_91074_; // player
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Gui f_91065_ = new Gui();
    public final Font f_91062_ = new Font();

    private final ResourceManager resourceManager = new ResourceManager("assets");
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager(resourceManager);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(entityModels);
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(
            new EntityRendererProvider.Context(entityModels, new ItemInHandRenderer(itemRenderer)));
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final Window window = new Window(854, 2);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);

    // the one client
    public static synchronized Minecraft m_91087_() {
        // The client is created lazily on the first call here, whereas the game's getInstance only
        // returns the instance that its constructor stored.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    // one client tick: the level ticks, the camera follows the player, the HUD and sounds tick
    public void tick() {
        if (f_91073_ != null) {
            f_91073_.tick();
        }
        if (f_91074_ != null) {
            // The camera is set up during the tick here, with a partial tick of 1, whereas the
            // game sets it up each frame while rendering the level.
            f_91063_.m_109153_().setup(f_91074_, 1.0F);
        }
        f_91065_.tick();
        soundManager.tick();
    }

    // paused: nothing pauses the stand-in client
    public boolean m_91104_() {
        // This always returns false, whereas the game reports true while a pause screen holds a
        // single-player world.
        return false;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public Window m_91268_() {
        return window;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public ModelManager m_91304_() {
        return modelManager;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    // main render target
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }
}
