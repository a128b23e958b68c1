// Stand-in for Minecraft's Blocks: the blocks the mod and the flat world use, each registered in REGISTRY with its light and shape.
package net.minecraft.world.level.block;

import java.util.function.ToIntFunction;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * Minecraft registers these blocks in BuiltInRegistries.BLOCK, and many carry more state
 * properties than they do here: lanterns lack HANGING, water and lava lack LEVEL, campfires keep
 * only LIT, and end rods and amethyst clusters lack FACING, so each of these has a single fixed
 * shape.
 */
public final class Blocks {
    public static final MappedRegistry<Block> REGISTRY = new MappedRegistry<>(Registries.BLOCK);

    private static final float STONE_RESISTANCE = 6.0F;
    private static final float SOIL_RESISTANCE = 0.5F;

    public static final Block AIR = register("air", new Block(Block.Properties.of().air()));
    public static final Block BEDROCK = register("bedrock", new Block(Block.Properties.of().explosionResistance(3_600_000.0F)));

    // Terrain and building stone.
    public static final Block STONE = solid("stone", STONE_RESISTANCE);
    public static final Block GRANITE = solid("granite", STONE_RESISTANCE);
    public static final Block DIORITE = solid("diorite", STONE_RESISTANCE);
    public static final Block ANDESITE = solid("andesite", STONE_RESISTANCE);
    public static final Block POLISHED_ANDESITE = solid("polished_andesite", STONE_RESISTANCE);
    public static final Block SMOOTH_STONE = solid("smooth_stone", STONE_RESISTANCE);
    public static final Block COBBLESTONE = solid("cobblestone", STONE_RESISTANCE);
    public static final Block TUFF = solid("tuff", STONE_RESISTANCE);
    public static final Block POLISHED_DEEPSLATE = solid("polished_deepslate", STONE_RESISTANCE);
    public static final Block DEEPSLATE_BRICKS = solid("deepslate_bricks", STONE_RESISTANCE);
    public static final Block DEEPSLATE_TILES = solid("deepslate_tiles", STONE_RESISTANCE);
    /**
     * Minecraft gives grass block and gravel an explosion resistance of 0.6, not the 0.5 this stub
     * uses for all four soil blocks.
     */
    public static final Block GRASS_BLOCK = solid("grass_block", SOIL_RESISTANCE);
    public static final Block DIRT = solid("dirt", SOIL_RESISTANCE);
    public static final Block SAND = solid("sand", SOIL_RESISTANCE);
    public static final Block GRAVEL = solid("gravel", SOIL_RESISTANCE);

    // Fluids and fire.
    public static final Block WATER = register("water", new Block(Block.Properties.of().fluid(FluidState.WATER).explosionResistance(100.0F)));
    public static final Block LAVA = register("lava", new Block(Block.Properties.of().fluid(FluidState.LAVA).lightLevel(15).explosionResistance(100.0F)));
    public static final Block FIRE = register("fire", new Block(Block.Properties.of().noCollision().lightLevel(15).explosionResistance(0.0F)));

    // Light sources.
    public static final Block GLOWSTONE = register("glowstone", new Block(Block.Properties.of().lightLevel(15).explosionResistance(0.3F)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Block.Properties.of().lightLevel(15).explosionResistance(0.3F)));
    public static final Block SHROOMLIGHT = register("shroomlight", new Block(Block.Properties.of().lightLevel(15).explosionResistance(1.0F)));
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", new Block(Block.Properties.of().lightLevel(15).explosionResistance(0.3F)));
    public static final Block JACK_O_LANTERN = register("jack_o_lantern", new Block(Block.Properties.of().lightLevel(15).explosionResistance(1.0F)));
    public static final Block TORCH = register("torch", new Block(Block.Properties.of().noCollision().lightLevel(14).explosionResistance(0.0F)));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(Block.Properties.of().noCollision().lightLevel(10).explosionResistance(0.0F)));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new Block(Block.Properties.of().noCollision()
            .withProperty(BlockStateProperties.LIT, true).lightLevel(litLight(7)).explosionResistance(0.0F)));
    /**
     * Minecraft's standing lantern shape also has a small top box above this body, and a hanging
     * lantern sits higher; this stub keeps only the body.
     */
    public static final Block LANTERN = register("lantern", new Block(Block.Properties.of()
            .shape(Shapes.box(5 / 16.0, 0, 5 / 16.0, 11 / 16.0, 7 / 16.0, 11 / 16.0)).lightLevel(15).explosionResistance(3.5F)));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(Block.Properties.of()
            .shape(Shapes.box(5 / 16.0, 0, 5 / 16.0, 11 / 16.0, 7 / 16.0, 11 / 16.0)).lightLevel(10).explosionResistance(3.5F)));
    public static final Block CAMPFIRE = register("campfire", new Block(Block.Properties.of()
            .shape(Shapes.box(0, 0, 0, 1, 7 / 16.0, 1)).withProperty(BlockStateProperties.LIT, true).lightLevel(litLight(15))
            .explosionResistance(2.0F)));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new Block(Block.Properties.of()
            .shape(Shapes.box(0, 0, 0, 1, 7 / 16.0, 1)).withProperty(BlockStateProperties.LIT, true).lightLevel(litLight(10))
            .explosionResistance(2.0F)));
    /**
     * This matches Minecraft's end rod shape only when the rod points up or down.
     */
    public static final Block END_ROD = register("end_rod", new Block(Block.Properties.of()
            .shape(Shapes.box(6 / 16.0, 0, 6 / 16.0, 10 / 16.0, 1, 10 / 16.0)).lightLevel(14).explosionResistance(0.0F)));
    /**
     * This matches Minecraft's amethyst cluster shape only when it faces up.
     */
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new Block(Block.Properties.of()
            .shape(Shapes.box(3 / 16.0, 0, 3 / 16.0, 13 / 16.0, 7 / 16.0, 13 / 16.0)).lightLevel(5).explosionResistance(1.5F)));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new RedstoneLampBlock(Block.Properties.of().explosionResistance(0.3F)));

    // Market fittings.
    public static final Block CHEST = register("chest", new ChestBlock(Block.Properties.of()
            .shape(Shapes.box(1 / 16.0, 0, 1 / 16.0, 15 / 16.0, 14 / 16.0, 15 / 16.0)).explosionResistance(2.5F)));
    public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock(Block.Properties.of().noCollision().explosionResistance(1.0F)));
    public static final Block WHITE_BANNER = banner("white_banner");
    public static final Block ORANGE_BANNER = banner("orange_banner");
    public static final Block MAGENTA_BANNER = banner("magenta_banner");
    public static final Block LIGHT_BLUE_BANNER = banner("light_blue_banner");
    public static final Block YELLOW_BANNER = banner("yellow_banner");
    public static final Block LIME_BANNER = banner("lime_banner");
    public static final Block PINK_BANNER = banner("pink_banner");
    public static final Block GRAY_BANNER = banner("gray_banner");
    public static final Block LIGHT_GRAY_BANNER = banner("light_gray_banner");
    public static final Block CYAN_BANNER = banner("cyan_banner");
    public static final Block PURPLE_BANNER = banner("purple_banner");
    public static final Block BLUE_BANNER = banner("blue_banner");
    public static final Block BROWN_BANNER = banner("brown_banner");
    public static final Block GREEN_BANNER = banner("green_banner");
    public static final Block RED_BANNER = banner("red_banner");
    public static final Block BLACK_BANNER = banner("black_banner");

    private Blocks() {
    }

    private static ToIntFunction<BlockState> litLight(int light) {
        return state -> state.getValue(BlockStateProperties.LIT) ? light : 0;
    }

    private static Block solid(String name, float resistance) {
        return register(name, new Block(Block.Properties.of().explosionResistance(resistance)));
    }

    private static Block banner(String name) {
        return register(name, new BannerBlock(Block.Properties.of().noCollision().explosionResistance(1.0F)));
    }

    private static Block register(String name, Block block) {
        block.bindHolder(REGISTRY.register(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name)), block));
        return block;
    }
}
