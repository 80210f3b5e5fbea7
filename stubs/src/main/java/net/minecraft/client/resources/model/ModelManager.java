// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager; not the game's code.
package net.minecraft.client.resources.model;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

// Bakes block and item models from assets/<ns>/models/<path>.json: the boxes of "elements"
// (inherited through "parent"), a flat sprite for generated items, "builtin/entity" for items drawn by
// a custom renderer, and the "display" transforms. A model that is not there is the missing model.
public class ModelManager {
    private static final List<String> ALL_FACES = List.of("down", "up", "north", "south", "west", "east");
    private final ResourceManager resources;
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missingModel = new BakedModel(BakedModel.box(0, 0, 0, 16, 16, 16, ALL_FACES), Map.of(), false);

    public ModelManager(ResourceManager resources) {
        this.resources = resources;
    }

    // an extra model the game should bake, such as the ones an item renderer picks itself
    public void registerAdditional(ResourceLocation modelId) {
        models.put(modelId, bake(modelId).orElse(missingModel));
    }

    // a baked model by id, else the missing model
    public BakedModel getModel(ResourceLocation modelId) {
        return models.getOrDefault(modelId, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    // item/<id>, else the missing model
    public BakedModel getItemModel(Item item) {
        return model(ForgeRegistries.ITEMS.getKey(item), "item/");
    }

    // block/<id>, else the missing model (a full cube)
    public BakedModel getBlockModel(BlockState state) {
        // The state's properties are ignored and no blockstate file is read, unlike Minecraft,
        // which picks the variant model for each state.
        return model(ForgeRegistries.BLOCKS.getKey(state.m_60734_()), "block/");
    }

    private BakedModel model(ResourceLocation key, String folder) {
        if (key == null) {
            return missingModel;
        }
        ResourceLocation modelId = new ResourceLocation(key.m_135827_(), folder + key.m_135815_());
        return models.computeIfAbsent(modelId, id -> bake(id).orElse(missingModel));
    }

    private Optional<BakedModel> bake(ResourceLocation modelId) {
        List<float[][]> quads = null;
        Map<ItemDisplayContext, BakedModel.Transform> transforms = new HashMap<>();
        boolean custom = false;
        ResourceLocation current = modelId;
        for (int depth = 0; current != null && depth < 32; depth++) {
            String path = current.m_135815_();
            if (path.equals("builtin/entity")) {
                custom = true;
                break;
            }
            if (path.equals("builtin/generated") || path.equals("item/generated") || path.equals("item/handheld")) {
                if (quads == null) {
                    // A flat item is just two faces of a slab one sixteenth thick, unlike
                    // Minecraft, which builds side faces from the sprite's opaque pixels.
                    quads = new ArrayList<>(BakedModel.box(0, 0, 7.5F, 16, 16, 8.5F, List.of("north", "south")));
                }
                break;
            }
            JsonObject json = read(current);
            if (json == null && depth > 0 && current.m_135827_().equals("minecraft")) {
                // the game's own parent models are not carried here: a block one ends the chain as a
                // full cube, an item one as a flat sprite
                if (quads == null) {
                    quads = path.startsWith("block/") ? BakedModel.box(0, 0, 0, 16, 16, 16, ALL_FACES)
                            : BakedModel.box(0, 0, 7.5F, 16, 16, 8.5F, List.of("north", "south"));
                }
                break;
            }
            if (json == null) {
                return depth == 0 ? Optional.empty() : Optional.of(missingModel);
            }
            if (quads == null && json.has("elements")) {
                quads = elements(json.getAsJsonArray("elements"));
            }
            if (json.has("display")) {
                JsonObject display = json.getAsJsonObject("display");
                // A missing left-hand entry gets no transform, unlike Minecraft, which falls back
                // to the right-hand one.
                for (ItemDisplayContext context : ItemDisplayContext.values()) {
                    String key = context.name().toLowerCase().replace("_", "");
                    for (String name : display.keySet()) {
                        if (name.replace("_", "").equals(key) && !transforms.containsKey(context)) {
                            transforms.put(context, transform(display.getAsJsonObject(name)));
                        }
                    }
                }
            }
            current = json.has("parent") ? new ResourceLocation(json.get("parent").getAsString()) : null;
        }
        return Optional.of(new BakedModel(quads == null ? List.of() : quads, transforms, custom));
    }

    private JsonObject read(ResourceLocation modelId) {
        ResourceLocation file = new ResourceLocation(modelId.m_135827_(), "models/" + modelId.m_135815_() + ".json");
        Optional<Resource> resource = resources.m_213713_(file);
        if (resource.isEmpty()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static List<float[][]> elements(JsonArray elements) {
        List<float[][]> quads = new ArrayList<>();
        for (JsonElement element : elements) {
            JsonObject box = element.getAsJsonObject();
            float[] from = floats(box.getAsJsonArray("from"), 0.0F);
            float[] to = floats(box.getAsJsonArray("to"), 0.0F);
            // Element rotation, face UVs, textures and cullface are ignored and every face spans
            // the whole 0..1 UV, unlike Minecraft.
            List<String> faces = box.has("faces") ? List.copyOf(box.getAsJsonObject("faces").keySet()) : ALL_FACES;
            quads.addAll(BakedModel.box(from[0], from[1], from[2], to[0], to[1], to[2], faces));
        }
        return quads;
    }

    private static BakedModel.Transform transform(JsonObject json) {
        float[] rotation = floats(json.getAsJsonArray("rotation"), 0.0F);
        // Translation and scale are not limited, unlike Minecraft, which clamps translation to
        // five blocks and scale to four either way.
        float[] translation = floats(json.getAsJsonArray("translation"), 0.0F);
        float[] scale = floats(json.getAsJsonArray("scale"), 1.0F);
        return new BakedModel.Transform(new org.joml.Vector3f(rotation), new org.joml.Vector3f(translation), new org.joml.Vector3f(scale));
    }

    private static float[] floats(JsonArray array, float fallback) {
        float[] out = {fallback, fallback, fallback};
        if (array != null) {
            for (int i = 0; i < 3 && i < array.size(); i++) {
                out[i] = array.get(i).getAsFloat();
            }
        }
        return out;
    }
}
