// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 cube of block states, kept as a palette plus indices.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class LevelChunkSection {
    private final List<BlockState> palette = new ArrayList<>();
    /** How many of the 4096 cells hold each palette entry. */
    private final List<Integer> counts = new ArrayList<>();
    /** Palette index per cell (x + z * 16 + y * 256); null while the whole section is palette entry 0. */
    private short[] cells;
    private int nonAir;

    /** A section filled with one state. */
    public LevelChunkSection(BlockState fill) {
        palette.add(fill);
        counts.add(4096);
        nonAir = fill.isAir() ? 0 : 4096;
    }

    private static int index(int x, int y, int z) {
        return x + z * 16 + y * 256;
    }

    /** Local coordinates 0 to 15. */
    public BlockState getBlockState(int x, int y, int z) {
        return palette.get(cells == null ? 0 : cells[index(x, y, z)]);
    }

    /** Stores the state and returns the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        int old = cells == null ? 0 : cells[i];
        BlockState previous = palette.get(old);
        if (previous == state) {
            return previous;
        }
        int id = palette.indexOf(state);
        if (id < 0) {
            id = palette.size();
            palette.add(state);
            counts.add(0);
        }
        if (cells == null) {
            cells = new short[4096];
        }
        cells[i] = (short) id;
        counts.set(old, counts.get(old) - 1);
        counts.set(id, counts.get(id) + 1);
        nonAir += (state.isAir() ? 0 : 1) - (previous.isAir() ? 0 : 1);
        return previous;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }

    /** Whether any state present in the section passes the test; false means none can. */
    public boolean maybeHas(Predicate<BlockState> test) {
        for (int i = 0; i < palette.size(); i++) {
            if (counts.get(i) > 0 && test.test(palette.get(i))) {
                return true;
            }
        }
        return false;
    }
}
