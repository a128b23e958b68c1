// Stand-in for Minecraft's ItemStack: a count of one item; empty when the item is air or the count is zero.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public boolean is(TagKey<Item> tag) {
        return typeHolder().is(tag);
    }

    /** The item's registry entry, for tags. */
    public Holder<Item> typeHolder() {
        return getItem().builtInRegistryHolder();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
