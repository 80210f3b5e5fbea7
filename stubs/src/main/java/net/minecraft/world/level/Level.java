// Stand-in for Minecraft's net.minecraft.world.level.Level; not the game's code.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

// A plain world: block states in a map (air elsewhere), block entities with their tickers,
// entities, game rules, time and a random source; scheduled block ticks are the server level's.
public abstract class Level implements LevelAccessor {
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Runnable> blockEntityTickers = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
        this.damageSources = new DamageSources(this);
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    // ---- time, rules, difficulty ----

    public long m_46467_() {
        return gameTime;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    // nothing changes the difficulty: the plain level plays at normal
    public Difficulty m_46791_() {
        return Difficulty.NORMAL;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        // Only the difficulty and the day time go in here, whereas the game also passes the
        // chunk's inhabited time and the moon's brightness.
        return new DifficultyInstance(m_46791_(), dayTime);
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return (HolderGetter<T>) registryAccess.m_175515_(registryKey);
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    // ---- blocks ----

    // the plain level's build height range
    public int m_141937_() {
        // Fixed at -64 and 320 (exclusive) in this stub; the game reads the minimum and the height
        // from the level's dimension type.
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    // every position within the build height counts as loaded: the plain level has no chunks to load
    public boolean m_46805_(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // Any unset position reads as plain air in this stub, even outside the build height, where
        // the game gives void air instead.
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    public int getLightEmission(BlockPos pos) {
        return m_8055_(pos).getLightEmission(this, pos);
    }

    // Flags: 1 updates the neighbours' shapes, 2 would tell clients (nothing to do here).
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos at = pos.m_7949_();
        BlockState old = m_8055_(at);
        if (old == state) {
            return false;
        }
        if (state.m_60795_()) {
            blocks.remove(at);
        } else {
            blocks.put(at, state);
        }
        // This stub calls onRemove and onPlace only when the block itself changes, and on either
        // side; the game calls them on the server for any change of state.
        boolean blockChanged = old.m_60734_() != state.m_60734_();
        if (blockChanged) {
            BlockEntity removed = blockEntities.remove(at);
            blockEntityTickers.remove(at);
            if (removed != null) {
                removed.setRemoved();
            }
            old.m_60734_().onRemove(old, this, at, state, false);
        }
        BlockEntity blockEntity = blockEntities.get(at);
        if (blockEntity != null) {
            blockEntity.setBlockState(state);
        } else if (state.m_60734_() instanceof BaseEntityBlock entityBlock) {
            blockEntity = entityBlock.m_142194_(at, state);
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
            }
        }
        updateTicker(at, state);
        if (blockChanged) {
            state.m_60734_().onPlace(state, this, at, old, false);
        }
        // Here flag 1 alone triggers shape updates of the six neighbours. In the game, flag 1
        // sends neighbour-changed notices, and shape updates run unless flag 16 is set.
        if ((flags & 1) != 0) {
            updateNeighbourShapes(at, state, flags);
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.m_121945_(direction);
            BlockState neighbour = m_8055_(neighbourPos);
            if (neighbour.m_60795_()) {
                continue;
            }
            BlockState updated = neighbour.m_60734_().m_7417_(neighbour, direction.m_122424_(), state, this, neighbourPos, pos);
            if (updated != neighbour) {
                if (updated.m_60795_()) {
                    destroyBlock(neighbourPos, true);
                } else {
                    m_7731_(neighbourPos, updated, flags);
                }
            }
        }
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean m_7471_(BlockPos pos, boolean movedByPiston) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return m_46953_(pos, dropBlock, null);
    }

    // Removes the block; with drops, its loot is spawned as item entities (server side only).
    public boolean m_46953_(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        if (dropBlock && this instanceof net.minecraft.server.level.ServerLevel server) {
            ItemStack tool = ItemStack.f_41583_;
            for (ItemStack drop : Block.m_49874_(state, server, pos, m_7702_(pos), breaker, tool)) {
                if (!drop.m_41619_()) {
                    // Each drop spawns exactly at the block's centre with no motion, and no
                    // experience is dropped; the game's drops get a random offset and velocity.
                    m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, drop));
                }
            }
        }
        m_46796_(2001, pos, Block.m_49956_(state));
        // Always leaves air, whereas the game leaves the block's fluid, such as the water of a
        // waterlogged block, and also sends a block-destroy game event.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    // tells clients a block changed; nothing to send in the plain model
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // a level event (sounds, particles); not modelled
    public void m_46796_(int type, BlockPos pos, int data) {
    }

    // a breaker's crack overlay on a block: only clients draw it, so nothing is kept
    public void m_6801_(int breakerId, BlockPos pos, int progress) {
    }

    // ---- block entities ----

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    // puts a block entity at its position (the block there should be its block)
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.m_142339_(this);
        blockEntity.clearRemoved();
        updateTicker(pos, m_8055_(pos));
    }

    @SuppressWarnings("unchecked")
    private void updateTicker(BlockPos pos, BlockState state) {
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity == null || !(state.m_60734_() instanceof BaseEntityBlock entityBlock)) {
            blockEntityTickers.remove(pos);
            return;
        }
        BlockEntityTicker<BlockEntity> ticker = entityBlock.m_142354_(this, state, (BlockEntityType<BlockEntity>) blockEntity.getType());
        if (ticker == null) {
            blockEntityTickers.remove(pos);
        } else {
            blockEntityTickers.put(pos, () -> ticker.tick(this, pos, blockEntity.m_58900_(), blockEntity));
        }
    }

    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> found = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> entry : blockEntities.entrySet()) {
            if (chunk.contains(entry.getKey())) {
                found.put(entry.getKey(), entry.getValue());
            }
        }
        return found;
    }

    public List<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    protected void tickBlockEntities() {
        for (Map.Entry<BlockPos, Runnable> entry : new ArrayList<>(blockEntityTickers.entrySet())) {
            BlockEntity blockEntity = blockEntities.get(entry.getKey());
            if (blockEntity != null && !blockEntity.isRemoved() && blockEntityTickers.get(entry.getKey()) == entry.getValue()) {
                entry.getValue().run();
            }
        }
    }

    // ---- scheduled ticks (run by the server level) ----

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
    }

    @Override
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
    }

    // ---- entities ----

    // adds a new entity; false if it is already here or removed
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.containsKey(entity.m_19879_())) {
            return false;
        }
        if (entity.m_9236_() != this) {
            entity.setLevel(this);
        }
        entities.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        return true;
    }

    // drops removed entities from the level, posting the leave event for each
    protected void purgeRemovedEntities() {
        List<Entity> gone = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity.m_213877_()) {
                gone.add(entity);
            }
        }
        for (Entity entity : gone) {
            entities.remove(entity.m_19879_());
            entitiesByUuid.remove(entity.m_20148_());
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    // takes an entity out at once (e.g. a player logging out)
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_()) != null) {
            entitiesByUuid.remove(entity.m_20148_());
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    protected void tickEntities() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                entity.m_8119_();
                if (!entity.m_213877_() && entity.m_9236_() == this) {
                    touchBlocks(entity);
                }
            }
        }
        purgeRemovedEntities();
    }

    // After its tick an entity is inside every block cell its box overlaps, and steps on the block
    // whose collision top is where its feet are.
    protected void touchBlocks(Entity entity) {
        AABB box = entity.m_20191_();
        double eps = 1.0E-7D;
        int minX = (int) Math.floor(box.f_82288_ + eps);
        int minY = (int) Math.floor(box.f_82289_ + eps);
        int minZ = (int) Math.floor(box.f_82290_ + eps);
        int maxX = (int) Math.floor(box.f_82291_ - eps);
        int maxY = (int) Math.floor(box.f_82292_ - eps);
        int maxZ = (int) Math.floor(box.f_82293_ - eps);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = m_8055_(pos);
                    if (!state.m_60795_()) {
                        state.m_60734_().m_7892_(state, this, pos, entity);
                    }
                }
            }
        }
        Vec3 feet = entity.m_20182_();
        for (BlockPos pos : new BlockPos[] {BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ - 0.2D, feet.f_82481_),
                BlockPos.m_274561_(feet.f_82479_, feet.f_82480_, feet.f_82481_)}) {
            BlockState state = m_8055_(pos);
            if (state.m_60795_() || entity.m_213877_()) {
                continue;
            }
            double top = pos.m_123342_() + state.getCollisionShape(this, pos, entity).m_83297_(Direction.Axis.Y);
            if (Math.abs(feet.f_82480_ - top) < 0.01D) {
                state.m_60734_().m_141947_(this, pos, state, entity);
                break;
            }
        }
    }

    @Nullable
    public Entity m_6815_(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    @Nullable
    public Entity getEntityByUuid(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    public List<Entity> allEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.m_213877_()) {
                live.add(entity);
            }
        }
        return live;
    }

    public abstract List<? extends Player> m_6907_();

    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    // the nearest player within maxDistance (negative: any distance)
    @Nullable
    public Player m_45930_(Entity entity, double maxDistance) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : m_6907_()) {
            if (player.m_5833_() || !player.m_6084_()) {
                continue;
            }
            double distanceSqr = player.m_20182_().m_82557_(entity.m_20182_());
            // This stub also skips dead players; the game's default filter here only leaves out
            // spectators.
            if ((maxDistance < 0.0D || distanceSqr < maxDistance * maxDistance) && distanceSqr < best) {
                best = distanceSqr;
                nearest = player;
            }
        }
        return nearest;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.m_213877_() && type.isInstance(entity) && entity.m_20191_().m_82381_(area)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public void m_7605_(Entity entity, byte eventId) {
    }

    // ---- collision and rays ----

    // true when no block's collision box overlaps the entity's box
    public boolean m_45786_(Entity entity) {
        // Only block collision shapes are tested in this stub; the game's check also counts
        // entities with hard collision boxes and the world border.
        AABB box = entity.m_20191_();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos pos = entry.getKey();
            if (pos.m_123341_() + 1 < box.f_82288_ || pos.m_123341_() > box.f_82291_
                    || pos.m_123342_() + 1 < box.f_82289_ || pos.m_123342_() > box.f_82292_
                    || pos.m_123343_() + 1 < box.f_82290_ || pos.m_123343_() > box.f_82293_) {
                continue;
            }
            for (AABB shapeBox : entry.getValue().getCollisionShape(this, pos, entity).boxesAt(pos)) {
                if (shapeBox.m_82381_(box)) {
                    return false;
                }
            }
        }
        return true;
    }

    // the first block collision box the ray meets, else a miss at the ray's end
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from;
        Vec3 to = context.to;
        AABB span = new AABB(from, to).m_82400_(1.0D);
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos pos = entry.getKey();
            if (!span.m_82390_(Vec3.m_82512_(pos))) {
                continue;
            }
            // This stub always tests collision shapes and never hits fluids, whereas the game
            // picks the shape from the context's block mode and can stop at fluids per its fluid
            // mode.
            for (AABB shapeBox : entry.getValue().getCollisionShape(this, pos, context.entity).boxesAt(pos)) {
                java.util.Optional<Vec3> hit = shapeBox.m_82371_(from, to);
                if (hit.isPresent()) {
                    double distance = hit.get().m_82557_(from);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new BlockHitResult(hit.get(), faceHit(shapeBox, hit.get()), pos, false);
                    }
                }
            }
        }
        if (best != null) {
            return best;
        }
        return new BlockHitResult(to, facing(from.m_82546_(to)), BlockPos.m_274446_(to), true);
    }

    // the direction a vector points along most
    private static Direction facing(Vec3 v) {
        double ax = Math.abs(v.f_82479_);
        double ay = Math.abs(v.f_82480_);
        double az = Math.abs(v.f_82481_);
        if (ax >= ay && ax >= az) {
            return v.f_82479_ >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return v.f_82480_ >= 0 ? Direction.UP : Direction.DOWN;
        }
        return v.f_82481_ >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    private static Direction faceHit(AABB box, Vec3 point) {
        double eps = 1.0E-6D;
        if (Math.abs(point.f_82479_ - box.f_82288_) < eps) {
            return Direction.WEST;
        }
        if (Math.abs(point.f_82479_ - box.f_82291_) < eps) {
            return Direction.EAST;
        }
        if (Math.abs(point.f_82480_ - box.f_82289_) < eps) {
            return Direction.DOWN;
        }
        if (Math.abs(point.f_82480_ - box.f_82292_) < eps) {
            return Direction.UP;
        }
        if (Math.abs(point.f_82481_ - box.f_82290_) < eps) {
            return Direction.NORTH;
        }
        return Direction.SOUTH;
    }

    // ---- sounds and particles: heard and seen by nobody here ----

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6269_(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    // ---- game events (heard on the server) ----

    public void m_220407_(net.minecraft.world.level.gameevent.GameEvent event, BlockPos pos, net.minecraft.world.level.gameevent.GameEvent.Context context) {
        gameEvent(event, Vec3.m_82512_(pos), context);
    }

    public void gameEvent(net.minecraft.world.level.gameevent.GameEvent event, Vec3 pos, net.minecraft.world.level.gameevent.GameEvent.Context context) {
    }
}
