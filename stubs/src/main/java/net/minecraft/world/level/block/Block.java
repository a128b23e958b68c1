// Stand-in for Minecraft's Block: a kind of block with its physical properties and every state its properties allow.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * Minecraft builds a block's states through a StateDefinition filled by createBlockStateDefinition
 * and picks the default with registerDefaultState; this stub makes every combination of the
 * properties given to withProperty and takes the state that matches their default values.
 */
public class Block {
    /** What a block is made of; a fresh one per block, filled builder-style. */
    public static final class Properties {
        private boolean air;
        private VoxelShape shape = Shapes.block();
        private FluidState fluid = FluidState.EMPTY;
        private ToIntFunction<BlockState> lightEmission = state -> 0;
        /**
         * Minecraft's Properties leave explosion resistance at 0 unless it is set; this stub
         * defaults it to 1.
         */
        private float explosionResistance = 1.0F;
        private final Map<Property<?>, Comparable<?>> stateDefaults = new LinkedHashMap<>();

        public static Properties of() {
            return new Properties();
        }

        /** Empty space: no collision, counts as air. */
        public Properties air() {
            this.air = true;
            this.shape = Shapes.empty();
            return this;
        }

        public Properties noCollision() {
            this.shape = Shapes.empty();
            return this;
        }

        public Properties shape(VoxelShape shape) {
            this.shape = shape;
            return this;
        }

        public Properties fluid(FluidState fluid) {
            this.fluid = fluid;
            return noCollision();
        }

        public Properties lightLevel(ToIntFunction<BlockState> emission) {
            this.lightEmission = emission;
            return this;
        }

        public Properties lightLevel(int emission) {
            return lightLevel(state -> emission);
        }

        public Properties explosionResistance(float resistance) {
            this.explosionResistance = resistance;
            return this;
        }

        /** Adds a state property and the value the default state has. */
        public <T extends Comparable<T>> Properties withProperty(Property<T> property, T defaultValue) {
            stateDefaults.put(property, defaultValue);
            return this;
        }
    }

    private final Properties properties;
    private final BlockState defaultState;
    private Holder.@Nullable Reference<Block> holder;

    public Block(Properties properties) {
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (Property<?> property : properties.stateDefaults.keySet()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(partial);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combinations = next;
        }
        Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
        for (Map<Property<?>, Comparable<?>> values : combinations) {
            states.put(values, new BlockState(this, values));
        }
        for (BlockState state : states.values()) {
            state.linkNeighbours(states);
        }
        this.defaultState = states.get(properties.stateDefaults);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The block's entry in Blocks.REGISTRY. */
    public Holder.Reference<Block> builtInRegistryHolder() {
        if (holder == null) {
            throw new IllegalStateException("Block is not registered: " + this);
        }
        return holder;
    }

    void bindHolder(Holder.Reference<Block> holder) {
        this.holder = holder;
    }

    public boolean isAir() {
        return properties.air;
    }

    public VoxelShape getShape() {
        return properties.shape;
    }

    public FluidState getFluidState() {
        return properties.fluid;
    }

    public int getLightEmission(BlockState state) {
        return properties.lightEmission.applyAsInt(state);
    }

    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    /** The block entity a newly placed state of this block carries, or null for none. */
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // In Minecraft newBlockEntity belongs to the EntityBlock interface rather than to Block;
        // here every block has it, and it gives null unless a subclass overrides it.
        return null;
    }

    @Override
    public String toString() {
        return "Block{" + (holder == null ? "unregistered" : holder.getRegisteredName()) + "}";
    }
}
