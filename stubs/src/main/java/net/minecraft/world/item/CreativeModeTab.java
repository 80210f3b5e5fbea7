// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTab; not the game's code.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

// A creative inventory tab: its title, its icon and the generator of the items it lists.
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Component title, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator generator) {
        this.title = title;
        this.iconGenerator = iconGenerator;
        this.generator = generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component title() {
        return title;
    }

    /**
     * Calls the supplier every time, whereas Minecraft's tab builds its icon once and keeps it.
     */
    public ItemStack icon() {
        return iconGenerator.get();
    }

    // the stacks the tab shows when it is opened, in the generator's order
    public List<ItemStack> displayItems() {
        List<ItemStack> items = new ArrayList<>();
        generator.accept(new ItemDisplayParameters(), item -> items.add(new ItemStack(item)));
        return items;
    }

    public static final class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface Output {
        void m_246326_(Item item);
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> iconGenerator;
        private DisplayItemsGenerator generator;

        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        /**
         * A generator never set stays null here, so displayItems fails; Minecraft's builder
         * defaults to one that adds nothing.
         */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(title, iconGenerator, generator);
        }
    }
}
