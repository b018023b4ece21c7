// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CreativeModeTab (not the real class): only the members the mod calls; the contents are built from the tab's generator on demand.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) { this.displayName = displayName; this.iconGenerator = iconGenerator; this.displayItemsGenerator = displayItemsGenerator; }
    /** Forge's builder */
    public static Builder builder() { return new Builder(); }
    /** getDisplayName */
    public Component m_40786_() { return displayName; }
    /** getIconItem */
    public ItemStack m_40787_() { return iconGenerator.get(); }
    /** getDisplayItems: runs the generator each time */
    public List<ItemStack> m_261235_() {
        // The generator is always told permissions are granted.
        ItemDisplayBuilder out = new ItemDisplayBuilder(); displayItemsGenerator.m_257865_(new ItemDisplayParameters(true), out); return out.items;
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};
        /** title */
        public Builder m_257941_(Component title) { displayName = title; return this; }
        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) { displayItemsGenerator = generator; return this; }
        /** build */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        /** accept */
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    /** What the generator may consult; only the permission flag is kept. */
    public record ItemDisplayParameters(boolean hasPermissions) {}

    public interface Output {
        /** accept */
        void m_246342_(ItemStack stack);
        /** accept */
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }

    public static class ItemDisplayBuilder implements Output {
        final List<ItemStack> items = new ArrayList<>();
        /**
         * Duplicates are accepted and no feature-flag filter applies here; Minecraft's throws on a
         * repeated stack and drops disabled items.
         */
        @Override public void m_246342_(ItemStack stack) { if (stack.m_41613_() != 1) throw new IllegalArgumentException("Stack size must be exactly 1"); items.add(stack); }
    }
}
