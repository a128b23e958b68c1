// Stand-in for Minecraft's BlockState: one block with one value for each of its properties; states are shared, so == compares them.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    /** property -> value -> the state differing from this one in that property only. */
    private final Map<Property<?>, Map<Comparable<?>, BlockState>> neighbours = new HashMap<>();
    private final int lightEmission;

    /** Made only by Block, once per combination of property values. */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
        this.lightEmission = block.getLightEmission(this);
    }

    /** Called once by Block with all its states, keyed by their values. */
    public void linkNeighbours(Map<Map<Property<?>, Comparable<?>>, BlockState> all) {
        for (Property<?> property : values.keySet()) {
            Map<Comparable<?>, BlockState> byValue = new HashMap<>();
            for (Comparable<?> value : property.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
                changed.put(property, value);
                byValue.put(value, all.get(changed));
            }
            neighbours.put(property, byValue);
        }
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(TagKey<Block> tag) {
        return typeHolder().is(tag);
    }

    /** The block's registry entry, for tags and data maps. */
    public Holder<Block> typeHolder() {
        return block.builtInRegistryHolder();
    }

    public boolean isAir() {
        return block.isAir();
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>> T getValueOrElse(Property<T> property, T fallback) {
        Comparable<?> value = values.get(property);
        return value == null ? fallback : property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Comparable<?>, BlockState> byValue = neighbours.get(property);
        if (byValue == null) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + this);
        }
        BlockState state = byValue.get(value);
        if (state == null) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value + " on " + this
                    + ", it is not an allowed value");
        }
        return state;
    }

    /** Light this state gives off, 0 to 15. */
    public int getLightEmission() {
        return lightEmission;
    }

    /**
     * This ignores the state's property values, whereas Minecraft derives each state's fluid from
     * that state, so a waterlogged one can differ.
     */
    public FluidState getFluidState() {
        return block.getFluidState();
    }

    /** Whether the state has a collision shape at all (heightmaps count such blocks as solid). */
    public boolean blocksMotion() {
        return !block.getShape().isEmpty();
    }

    /**
     * The level, the position and this state's values are all ignored here, while Minecraft asks
     * the block for a shape that can depend on each of them.
     */
    public VoxelShape getCollisionShape(LevelReader level, BlockPos pos) {
        return block.getShape();
    }

    /**
     * Here only a single box reaching at least the unit cube counts, so several boxes that
     * together fill it give false, unlike Minecraft, which compares the combined shape with a full
     * block.
     */
    public boolean isCollisionShapeFullBlock(LevelReader level, BlockPos pos) {
        VoxelShape shape = getCollisionShape(level, pos);
        return shape.boxes().size() == 1 && covers(shape.boxes().getFirst());
    }

    private static boolean covers(VoxelShape.Box box) {
        return box.minX() <= 0 && box.minY() <= 0 && box.minZ() <= 0 && box.maxX() >= 1 && box.maxY() >= 1 && box.maxZ() >= 1;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        if (values.isEmpty()) {
            return block.toString();
        }
        Map<String, String> named = new LinkedHashMap<>();
        values.forEach((property, value) -> named.put(property.getName(), ((Property) property).getName(value)));
        return block + named.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
