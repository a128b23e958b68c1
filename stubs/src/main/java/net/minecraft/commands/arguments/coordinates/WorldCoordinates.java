// Stand-in for Minecraft's WorldCoordinates: three absolute or `~`-relative world coordinates.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Reads only whole-number block coordinates, with `~` offsets as in the game, and resolves them
 * against the source position; the game's double-precision parsing and its rotation and per-axis
 * relative queries are absent in this stub.
 */
public record WorldCoordinates(Coordinate x, Coordinate y, Coordinate z) implements Coordinates {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));

    /** One axis: an absolute value, or an offset from the source's position when {@code relative}. */
    public record Coordinate(boolean relative, double value) {
        double resolve(double origin) {
            return relative ? origin + value : value;
        }

        /** {@code ~}, {@code ~offset} or a whole number. */
        static Coordinate parseInt(StringReader reader) throws CommandSyntaxException {
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                double offset = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
                return new Coordinate(true, offset);
            }
            return new Coordinate(false, reader.readInt());
        }
    }

    /** Reads {@code x y z}, block coordinates. */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinate x = Coordinate.parseInt(reader);
        expectSpace(reader, start);
        Coordinate y = Coordinate.parseInt(reader);
        expectSpace(reader, start);
        Coordinate z = Coordinate.parseInt(reader);
        return new WorldCoordinates(x, y, z);
    }

    private static void expectSpace(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw INCOMPLETE.createWithContext(reader);
        }
        reader.skip();
    }

    @Override
    public BlockPos getBlockPos(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return BlockPos.containing(x.resolve(origin.x), y.resolve(origin.y), z.resolve(origin.z));
    }
}
