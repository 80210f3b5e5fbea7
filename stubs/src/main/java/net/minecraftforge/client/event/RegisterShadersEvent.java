// Stand-in for Forge's net.minecraftforge.client.event.RegisterShadersEvent; not Forge's code.
package net.minecraftforge.client.event;

import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.eventbus.api.Event;

// Posted on mod buses when shaders load; each registered shader is handed to its callback.
public class RegisterShadersEvent extends Event {
    private final ResourceManager resourceProvider;

    public RegisterShadersEvent(ResourceManager resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    public ResourceManager getResourceProvider() {
        return resourceProvider;
    }

    /**
     * Forge calls back later; this stub calls at once.
     */
    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        onLoaded.accept(shader);
    }
}
