/*
 * Starts the game once and checks that every asset the mod's code or registries refer to can be
 * found. It first requires the launch to report the same mod id as YDTwo's @Mod annotation and all
 * six shader readiness flags to be true, then requires that none of the four lantern renderer
 * model ids fell back to the missing model. It then walks every block, item and entity type
 * registered in the ydtwo namespace. Each needs an en_us lang key, each blockstate variant must
 * point at an existing model file, and each item must have a real item model.
 */
package com.yd2.ydtwo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yd2.client.renderer.afterimage.YdlAttackAfterImageShaders;
import com.yd2.client.renderer.vanilla.YdlWardenShaders;
import com.yd2.ydtwo.client.renderer.item.WraithlightLanternItemRenderer;

import java.io.InputStreamReader;
import java.util.List;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.fml.StandInLauncher;
import net.minecraftforge.fml.common.Mod;

import org.junit.jupiter.api.Test;

// J22 and resources: shader registration, the extra models and the client assets find every file
// the code and its registries name.
class ModAssetsTest {
    @Test
    void startFindsEveryAssetTheCodeNames() throws Exception {
        StandInLauncher.Started s = StandInLauncher.start();
        assertEquals(YDTwo.class.getAnnotation(Mod.class).value(), s.modId()); // mods.toml
        assertTrue(YdlWardenShaders.deathDissolveReady() && YdlWardenShaders.soulVomitReady() && YdlWardenShaders.vomitSoulReady()
                && YdlWardenShaders.vomitFlowReady() && YdlWardenShaders.twistedWardenDeathReady() && YdlAttackAfterImageShaders.ready());
        ModelManager models = s.client().m_91304_();
        for (ResourceLocation id : List.of(WraithlightLanternItemRenderer.EMPTY_FLAT_MODEL, WraithlightLanternItemRenderer.FULL_FLAT_MODEL,
                WraithlightLanternItemRenderer.EMPTY_3D_MODEL, WraithlightLanternItemRenderer.FULL_3D_MODEL)) {
            // Comparing identity with getMissingModel catches an id that has no model behind it,
            // because the manager returns that one shared fallback instead of failing.
            assertNotSame(models.getMissingModel(), models.getModel(id), id.toString());
        }
        ResourceManager assets = s.client().m_91098_();
        JsonObject lang = json(assets, "lang/en_us.json");
        for (ResourceLocation id : ids(BuiltInRegistries.BLOCK)) {
            assertTrue(lang.has("block.ydtwo." + id.m_135815_()), id.toString());
            // A blockstate file with no variants object fails the test here, so each block needs a
            // variants-style blockstate.
            for (JsonElement variant : json(assets, "blockstates/" + id.m_135815_() + ".json").getAsJsonObject("variants").asMap().values()) {
                // A model value without a namespace parses into the minecraft namespace, so ydtwo
                // models must be written with the ydtwo: prefix to be found.
                ResourceLocation model = new ResourceLocation(variant.getAsJsonObject().get("model").getAsString());
                // The model id becomes a file path in the same namespace: ydtwo:block/x is looked
                // up as ydtwo:models/block/x.json.
                assertTrue(assets.m_213713_(new ResourceLocation(model.m_135827_(), "models/" + model.m_135815_() + ".json")).isPresent(), model.toString());
            }
        }
        for (ResourceLocation id : ids(BuiltInRegistries.ITEM)) {
            assertTrue(lang.has("item.ydtwo." + id.m_135815_()), id.toString());
            assertNotSame(models.getMissingModel(), models.getItemModel(BuiltInRegistries.ITEM.get(id)), id.toString());
        }
        ids(BuiltInRegistries.ENTITY_TYPE).forEach(id -> assertTrue(lang.has("entity.ydtwo." + id.m_135815_()), id.toString()));
    }

    /**
     * Filters a registry down to ydtwo keys and fails, naming the registry, if there are none, so
     * an empty registration cannot let the loops above pass without checking anything.
     */
    private static List<ResourceLocation> ids(Registry<?> registry) {
        List<ResourceLocation> ids = registry.keySet().stream().filter(id -> id.m_135827_().equals("ydtwo")).toList();
        assertTrue(!ids.isEmpty(), registry.key().toString());
        return ids;
    }

    /**
     * Reads ydtwo:<path> through the resource manager and parses it as a JSON object. A missing
     * file fails with "<id> missing", and try-with-resources closes the stream even when parsing
     * throws.
     */
    private static JsonObject json(ResourceManager assets, String path) throws Exception {
        ResourceLocation id = new ResourceLocation("ydtwo", path);
        try (InputStreamReader reader = new InputStreamReader(assets.m_213713_(id).orElseThrow(() -> new AssertionError(id + " missing")).m_215507_())) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
