/*
 * Holds the model layer location ydtwo:warden with layer name main, used when registering the
 * warden body layer.
 */
package com.yd2.client;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

public final class ModModelLayers {
    public static final ModelLayerLocation YDL_WARDEN = new ModelLayerLocation(
            new ResourceLocation("ydtwo", "warden"), "main");

    private ModModelLayers() {
    }
}
