// Stand-in for Forge's net.minecraftforge.registries.DeferredRegister; not Forge's code.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

// Collects entries; when its registry's RegisterEvent is posted it builds each one and registers it.
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean listening;
    private boolean registered;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        DeferredRegister<T> register = new DeferredRegister<>(registry.getRegistryKey(), modid);
        register.registry = registry;
        return register;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new DeferredRegister<>(registryKey, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot add " + name + " to " + modid + "'s " + registryKey.location() + " register after it was registered");
        }
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        if (entries.keySet().stream().anyMatch(o -> o.getId().equals(object.getId()))) {
            throw new IllegalArgumentException("Duplicate registration " + object.getId());
        }
        entries.put(object, supplier);
        return object;
    }

    /**
     * This stub listens only for RegisterEvent, while Forge's DeferredRegister also listens on the
     * bus for NewRegistryEvent.
     */
    public void register(IEventBus bus) {
        if (listening) {
            throw new IllegalStateException("DeferredRegister for " + registryKey.location() + " was already added to an event bus");
        }
        listening = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey) || registered) {
            return;
        }
        if (registry == null) {
            Registry<T> game = (Registry<T>) BuiltInRegistries.get(registryKey);
            if (game == null) {
                throw new IllegalStateException("No game registry for " + registryKey.location());
            }
            registry = ForgeRegistries.wrap(game);
        }
        registered = true;
        // Each supplier is called and its value put straight into the registry, unlike Forge,
        // which registers the entries through the RegisterEvent's own register call.
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            T value = entry.getValue().get();
            registry.register(entry.getKey().getId(), value);
            ((RegistryObject<T>) entry.getKey()).bind(value);
        }
    }
}
