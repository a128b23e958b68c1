// Stand-in for Minecraft's Item: a kind of item, registered in Items.REGISTRY.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

import org.jspecify.annotations.Nullable;

public class Item {
    private Holder.@Nullable Reference<Item> holder;

    /** The item's entry in Items.REGISTRY, for tags. */
    public Holder.Reference<Item> builtInRegistryHolder() {
        if (holder == null) {
            throw new IllegalStateException("Item is not registered: " + this);
        }
        return holder;
    }

    void bindHolder(Holder.Reference<Item> holder) {
        this.holder = holder;
    }

    @Override
    public String toString() {
        return holder == null ? "unregistered item" : holder.getRegisteredName();
    }
}
