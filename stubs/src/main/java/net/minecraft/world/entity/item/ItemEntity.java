// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity; not the game's code.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// A dropped item stack: falls and lies on the ground.
public class ItemEntity extends Entity {
    /**
     * Unlike Minecraft's item entity, this tick never ages, despawns or merges the stack with
     * nearby ones.
     */
    private static final EntityType<ItemEntity> TYPE = EntityType.Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC)
            .m_20699_(0.25F, 0.25F).m_20712_("minecraft:item");

    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(TYPE, level);
        this.m_6034_(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return this.item;
    }

    // who threw it: nothing in the plain model throws items, so no one
    public Entity m_19749_() {
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        }
        this.m_6478_(MoverType.SELF, this.m_20184_());
        this.m_20256_(this.m_20184_().m_82490_(0.98D));
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * Writes and reads nothing, so the stack is not kept in saved data as Minecraft's item entity
     * keeps it.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }
}
