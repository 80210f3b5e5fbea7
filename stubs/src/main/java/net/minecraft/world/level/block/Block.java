// Stand-in for Minecraft's net.minecraft.world.level.block.Block; not the game's code.
package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    private static final Map<BlockState, Integer> STATE_IDS = new IdentityHashMap<>();
    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.m_49959_(this.f_49792_.m_61090_());
    }

    // a box given in sixteenths of a block
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1 / 16.0D, y1 / 16.0D, z1 / 16.0D, x2 / 16.0D, y2 / 16.0D, z2 / 16.0D)));
    }

    // a stable number for a state, handed out on first use
    public static synchronized int m_49956_(@Nullable BlockState state) {
        if (state == null) {
            return 0;
        }
        // Numbers start at 1 and follow the order of first use, so they differ between runs with
        // different call orders; the game fixes them at registration, with air at 0.
        return STATE_IDS.computeIfAbsent(state, s -> {
            STATES_BY_ID.add(s);
            return STATES_BY_ID.size();
        });
    }

    @Nullable
    public static synchronized BlockState m_49803_(int id) {
        // An unknown id gives null in this stub, unlike the game, which returns air's default
        // state.
        return id >= 1 && id <= STATES_BY_ID.size() ? STATES_BY_ID.get(id - 1) : null;
    }

    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos,
            @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        // Only the level reaches the loot builder; the position, block entity, breaking entity and
        // tool are ignored, whereas the game puts them all into the loot parameters.
        return state.m_60734_().m_49635_(state, new LootParams.Builder(level));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return f_49792_;
    }

    @Nullable
    public Item asItem() {
        return Item.BY_BLOCK.get(this);
    }

    public boolean isInTag(TagKey<Block> tag) {
        return tag.contains(BuiltInRegistries.BLOCK.getKey(this));
    }

    // Hooks the project's blocks override; a plain block keeps these defaults.

    // ---- placement and neighbours ----

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    // called by the level after this block's state was put at pos
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    // called by the level after this block's state at pos was replaced
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    // ---- shapes ----

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties().hasCollision() ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return m_5940_(state, level, pos, new EntityCollisionContext(null));
    }

    public boolean m_7923_(BlockState state) {
        return false;
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public FluidState m_5888_(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    // ---- interaction and ticking ----

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    // ---- drops ----

    // The block's loot table, data/<ns>/loot_tables/blocks/<id>.json, read plainly: each pool rolls
    // "rolls" times (a number, else 1), each roll taking one minecraft:item entry by "weight";
    // conditions and functions are not read. No table (or noLootTable): nothing drops.
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder lootBuilder) {
        List<ItemStack> drops = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        if (properties().noLootTable() || id == null) {
            return drops;
        }
        String path = "data/" + id.m_135827_() + "/loot_tables/blocks/" + id.m_135815_() + ".json";
        JsonObject table;
        try (InputStream in = Block.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return drops;
            }
            table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read loot table " + path, e);
        }
        RandomSource random = lootBuilder.getLevel().f_46441_;
        for (JsonElement poolElement : table.has("pools") ? table.getAsJsonArray("pools") : new JsonArray()) {
            JsonObject pool = poolElement.getAsJsonObject();
            List<JsonObject> entries = new ArrayList<>();
            int totalWeight = 0;
            for (JsonElement entry : pool.getAsJsonArray("entries")) {
                JsonObject e = entry.getAsJsonObject();
                if ("minecraft:item".equals(e.get("type").getAsString())) {
                    entries.add(e);
                    totalWeight += e.has("weight") ? e.get("weight").getAsInt() : 1;
                }
            }
            int rolls = pool.has("rolls") && pool.get("rolls").isJsonPrimitive() ? pool.get("rolls").getAsInt() : 1;
            for (int roll = 0; roll < rolls && totalWeight > 0; roll++) {
                int pick = random.m_188503_(totalWeight);
                for (JsonObject e : entries) {
                    pick -= e.has("weight") ? e.get("weight").getAsInt() : 1;
                    if (pick < 0) {
                        Item item = BuiltInRegistries.ITEM.get(new ResourceLocation(e.get("name").getAsString()));
                        if (item != null) {
                            drops.add(new ItemStack(item));
                        }
                        break;
                    }
                }
            }
        }
        return drops;
    }

    // ---- Forge block extensions ----

    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return properties().lightEmission().applyAsInt(state);
    }

    @Nullable
    public BlockPathTypes getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, @Nullable Mob mob) {
        return null;
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        return properties().pushReaction();
    }

    public boolean canDropFromExplosion(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return !properties().noLootTable();
    }

    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public int getExpDrop(BlockState state, LevelReader level, RandomSource random, BlockPos pos, int fortuneLevel, int silkTouchLevel) {
        return 0;
    }

    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos, Player player) {
        Item item = asItem();
        return item == null ? ItemStack.f_41583_ : new ItemStack(item);
    }

    // unbreakable blocks (negative hardness) cannot be destroyed by entities
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        return !state.m_60795_() && properties().destroyTime() >= 0.0F;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
