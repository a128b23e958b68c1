// Stand-in for Minecraft's Items: the items the mod names, each registered in REGISTRY.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    /**
     * Items go into this class's own registry here, unlike Minecraft, where they are registered in
     * BuiltInRegistries.ITEM.
     */
    public static final MappedRegistry<Item> REGISTRY = new MappedRegistry<>(Registries.ITEM);

    /** The empty item: a stack of it is ItemStack.EMPTY. */
    public static final Item AIR = register("air");
    public static final Item TORCH = register("torch");
    public static final Item SOUL_TORCH = register("soul_torch");
    public static final Item REDSTONE_TORCH = register("redstone_torch");
    public static final Item LANTERN = register("lantern");
    public static final Item SOUL_LANTERN = register("soul_lantern");
    public static final Item GLOWSTONE = register("glowstone");
    public static final Item LEATHER_BOOTS = register("leather_boots");
    public static final Item IRON_HELMET = register("iron_helmet");
    public static final Item IRON_CHESTPLATE = register("iron_chestplate");
    public static final Item DIAMOND_HELMET = register("diamond_helmet");
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings");
    public static final Item IRON_SWORD = register("iron_sword");

    private Items() {
    }

    private static Item register(String name) {
        Item item = new Item();
        item.bindHolder(REGISTRY.register(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)), item));
        return item;
    }
}
