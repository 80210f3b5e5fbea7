// Stand-in for Minecraft's net.minecraft.world.item.ItemStack; not the game's code.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

// An item, a count and an optional tag; damage lives in the tag ("Damage"), enchantments too
// ("Enchantments": a list of {id, lvl}).
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(@Nullable Item item) {
        this(item, 1);
    }

    public ItemStack(@Nullable Item item, int count) {
        this.item = item;
        this.count = count;
    }

    // reads a stack written by m_41739_
    public static ItemStack m_41712_(CompoundTag saved) {
        // the vanilla items must be registered before an id can be looked up
        Objects.requireNonNull(Items.f_42409_);
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.m_135820_(saved.getString("id")));
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128425_("tag", 10)) {
            stack.tag = saved.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.item == b.item && Objects.equals(a.tag, b.tag);
    }

    /**
     * An air item does not count as empty in this stub, unlike Minecraft, where it does.
     */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || count <= 0;
    }

    @Nullable
    public Item m_41720_() {
        return m_41619_() ? null : item;
    }

    public boolean m_150930_(Item other) {
        return !m_41619_() && item == other;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void m_41769_(int amount) {
        setCount(count + amount);
    }

    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    // takes up to amount off this stack into a new one
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack split = m_41777_();
        split.setCount(taken);
        m_41774_(taken);
        return split;
    }

    public int m_41741_() {
        return item == null ? 64 : item.getMaxStackSize();
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    // ---- tag ----

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    // writes id, count and tag into the given tag
    public CompoundTag m_41739_(CompoundTag saved) {
        ResourceLocation id = item == null ? null : BuiltInRegistries.ITEM.getKey(item);
        saved.putString("id", id == null ? "minecraft:air" : id.toString());
        // The count is stored as an int here; Minecraft stores it as a byte.
        saved.m_128405_("Count", count);
        if (tag != null) {
            saved.m_128365_("tag", tag.m_6426_());
        }
        return saved;
    }

    // ---- damage ----

    public int getMaxDamage() {
        return item == null ? 0 : item.getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    public void setDamageValue(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    // wears the item; when worn out it breaks: onBroken runs and one item is used up
    public <T extends LivingEntity> void m_41622_(int amount, T user, Consumer<T> onBroken) {
        // Applies the full amount to any user, where Minecraft skips creative players and the
        // client and lets Unbreaking cancel some damage.
        if (!isDamageableItem() || m_41619_()) {
            return;
        }
        int damage = getDamageValue() + amount;
        if (damage >= getMaxDamage()) {
            onBroken.accept(user);
            m_41774_(1);
            setDamageValue(0);
        } else {
            setDamageValue(damage);
        }
    }

    public float m_41691_(BlockState state) {
        return item == null ? 1.0F : item.getDestroySpeed(this, state);
    }

    public boolean canPerformAction(ToolAction action) {
        return item != null && item.canPerformAction(this, action);
    }

    // ---- enchantments ----

    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag tagRoot = m_41784_();
        ListTag list = tagRoot.m_128425_("Enchantments", 9) ? tagRoot.m_128437_("Enchantments", 10) : new ListTag();
        CompoundTag entry = new CompoundTag();
        entry.putString("id", enchantment.getId());
        // The level is stored as an int here; Minecraft stores it as a short.
        entry.m_128405_("lvl", level);
        list.add(entry);
        tagRoot.m_128365_("Enchantments", list);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        Map<Enchantment, Integer> found = new LinkedHashMap<>();
        if (tag != null && tag.m_128425_("Enchantments", 9)) {
            for (Tag element : tag.m_128437_("Enchantments", 10)) {
                CompoundTag entry = (CompoundTag) element;
                Enchantment enchantment = Enchantment.byId(entry.getString("id"));
                if (enchantment != null) {
                    // Repeated ids keep their highest level here; in Minecraft the later entry
                    // wins.
                    found.merge(enchantment, entry.m_128451_("lvl"), Math::max);
                }
            }
        }
        return found;
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return getEnchantments().getOrDefault(enchantment, 0);
    }

    public boolean m_41790_() {
        return !getEnchantments().isEmpty();
    }

    @Override
    public String toString() {
        return m_41613_() + " " + item;
    }
}
