// Stand-in for Forge's mod loader and the game's start (FML + a one-player server and its client);
// not Forge's or the game's code. It does the host's part and no more: loads the mod named in
// META-INF/mods.toml as Forge would, starts a level with one player, ticks it, and hands both on.
package net.minecraftforge.fml;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.RegisterEvent;

import org.joml.Matrix4f;

public final class StandInLauncher {
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/", "org/spongepowered/");

    /** What the start hands on: the mod, the server, its level and player, and the client. */
    public record Started(String modId, Object mod, MinecraftServer server, ServerLevel level,
            ServerPlayer player, Minecraft client, List<Class<?>> subscribers) {
    }

    private static Started started;

    private StandInLauncher() {
    }

    public static void main(String[] args) {
        Started s = start();
        tick(s, 100);
        stop(s);
        report(s);
    }

    /** Loads the mod once per JVM (its registries are static) and starts the level with one player. */
    public static synchronized Started start() {
        if (started != null) {
            return started;
        }
        try {
            started = load();
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
        return started;
    }

    private static Started load() throws ReflectiveOperationException, IOException, URISyntaxException {
        URL toml = StandInLauncher.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/mods.toml on the classpath");
        }
        String modId;
        try (InputStream in = toml.openStream()) {
            // Only the first modId match in mods.toml is used, so a file that lists several mods
            // loads just one. Forge parses the TOML and loads every mods entry.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IllegalStateException("mods.toml names no modId");
            }
            modId = m.group(1);
        }
        // 1. The @Mod class is constructed with its loading context; then every subscriber class
        // goes on its bus (one process plays both dists).
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames(toml)) {
            Class<?> c = Class.forName(name, false, StandInLauncher.class.getClassLoader());
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                modClass = c;
            }
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))) {
                subscribers.add(c);
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
        }
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        Object mod;
        try {
            mod = modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        } catch (NoSuchMethodException e) {
            mod = modClass.getConstructor().newInstance();
        }
        IEventBus modBus = context.getModEventBus();
        for (Class<?> c : subscribers) {
            // The annotation's dist list is never read, so subscribers marked client-only or
            // server-only are registered all the same. Forge skips any subscriber whose dists
            // exclude the running one.
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        // 2. Registries (blocks, then items, then the rest), attributes, common setup, client registration.
        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        for (Registry<?> r : BuiltInRegistries.all()) {
            if (!registries.contains(r)) {
                registries.add(r);
            }
        }
        for (Registry<?> r : registries) {
            modBus.post(new RegisterEvent(r.key()));
        }
        modBus.post(new EntityAttributeCreationEvent(AttributeSupplier.byType()));
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        Minecraft client = Minecraft.m_91087_();
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        modBus.post(layers);
        layers.getLayerDefinitions().forEach((location, definition) -> client.m_167973_().register(location, definition.get()));
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        renderers.getEntityRenderers().forEach((type, provider) -> EntityRenderers.register(type, cast(provider)));
        renderers.getBlockEntityRenderers().forEach((type, provider) -> BlockEntityRenderers.register(type, cast(provider)));
        modBus.post(new RegisterShadersEvent(client.m_91098_()));
        ModelEvent.RegisterAdditional models = new ModelEvent.RegisterAdditional();
        modBus.post(models);
        models.getModels().forEach(id -> client.m_91304_().registerAdditional(id));
        // 3. Data reload listeners, run on the classpath's data packs.
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        ResourceManager data = new ResourceManager("data");
        for (PreparableReloadListener listener : reload.getListeners()) {
            listener.reload(data);
        }
        // 4. A server level with a stone floor and one player; the client sees it from that player.
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
            }
        }
        ServerPlayer player = new ServerPlayer(server, level);
        player.m_6034_(0.5D, 64.0D, 0.5D);
        server.m_6846_().placeNewPlayer(player);
        client.f_91073_ = new ClientLevel();
        client.f_91074_ = player;
        // This event is posted after the floor is built and the player has joined. In the game it
        // fires while the server starts, before any player is in.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        return new Started(modId, mod, server, level, player, client, List.copyOf(subscribers));
    }

    /** Ticks the server and the client the given number of times, posting the tick and render events and drawing the HUD. */
    public static void tick(Started s, int ticks) {
        for (int i = 0; i < ticks; i++) {
            s.server().tickServer();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            s.client().tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                // Every stage gets a fresh PoseStack, an identity Matrix4f and a partial tick of
                // 1.0, and the HUD below is drawn once per tick. The game instead posts each
                // frame's real camera and projection matrices with a fractional partial tick.
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(), 1.0F,
                        s.client().f_91063_.m_109153_()));
            }
            s.client().f_91065_.render();
        }
    }

    public static void stop(Started s) {
        s.server().stopServer();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    private static void report(Started s) {
        System.out.println("Loaded mod " + s.modId() + " (" + s.mod().getClass().getName() + "), "
                + s.subscribers().size() + " event subscriber classes");
        for (Registry<?> r : BuiltInRegistries.all()) {
            List<String> ids = new ArrayList<>();
            r.keySet().stream().filter(id -> id.m_135827_().equals(s.modId())).forEach(id -> ids.add(id.toString()));
            if (!ids.isEmpty()) {
                Collections.sort(ids);
                System.out.println(r.key().location() + ": " + ids);
            }
        }
        List<String> attributes = new ArrayList<>();
        AttributeSupplier.byType().keySet().forEach(type -> {
            String id = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type));
            if (id.startsWith(s.modId() + ":")) {
                attributes.add(id);
            }
        });
        System.out.println("attributes: " + attributes);
        BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream().filter(id -> id.m_135827_().equals(s.modId())).forEach(id -> {
            net.minecraft.world.item.CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            System.out.println("creative tab " + id + " \"" + tab.title().getString() + "\" (icon " + tab.icon() + "): " + tab.displayItems());
        });
        NetworkRegistry.getChannels().forEach((name, channel) -> System.out.println("channel " + name + ": " + channel.getMessageTypes()));
        System.out.println("advancement triggers: " + net.minecraft.advancements.CriteriaTriggers.ids());
        System.out.println("ticked " + s.server().getTickCount() + " server ticks; players left: " + s.server().m_6846_().getPlayers().size());
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    // Every class of the mod's own pack (the classpath entry holding its mods.toml), host packages aside.
    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            try (JarFile jar = new JarFile(Paths.get(connection.getJarFileURL().toURI()).toFile())) {
                for (JarEntry e : Collections.list(jar.entries())) {
                    addClass(names, e.getName());
                }
            }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> walk = Files.walk(root)) {
                walk.filter(Files::isRegularFile).forEach(p -> addClass(names, root.relativize(p).toString().replace('\\', '/')));
            }
        }
        Collections.sort(names);
        return names;
    }

    private static void addClass(List<String> names, String path) {
        if (path.endsWith(".class") && !path.contains("-") && HOST_PACKAGES.stream().noneMatch(path::startsWith)) {
            names.add(path.substring(0, path.length() - 6).replace('/', '.'));
        }
    }
}
