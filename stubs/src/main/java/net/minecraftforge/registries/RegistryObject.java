// Stand-in for Forge's net.minecraftforge.registries.RegistryObject; not Forge's code.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

// Filled by its DeferredRegister when the registry's RegisterEvent is posted.
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    @Nullable
    private T value;

    /**
     * Unlike Forge, there is no public create, so only a DeferredRegister makes these.
     */
    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Not registered yet: " + id);
        }
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    void bind(T registered) {
        value = registered;
    }
}
