// Stand-in for Minecraft's BlockPosArgument: an `x y z` block position, `~` relative to the command source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    /** The horizontal limit of the world, in blocks from the origin. */
    private static final int WORLD_LIMIT = 30_000_000;
    private static final SimpleCommandExceptionType ERROR_NOT_LOADED =
            new SimpleCommandExceptionType(new LiteralMessage("That position is not loaded"));
    private static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD =
            new SimpleCommandExceptionType(new LiteralMessage("That position is out of this world!"));

    public static BlockPosArgument blockPos() {
        return new BlockPosArgument();
    }

    /** The position typed for {@code name}, refused when its chunk is not loaded or it lies outside the source level's world. */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        ServerLevel level = context.getSource().getLevel();
        if (!level.hasChunkAt(pos)) {
            throw ERROR_NOT_LOADED.create();
        }
        if (Math.abs(pos.getX()) >= WORLD_LIMIT || Math.abs(pos.getZ()) >= WORLD_LIMIT
                || pos.getY() < level.getMinY() || pos.getY() > level.getMaxY()) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return WorldCoordinates.parseInt(reader);
    }

    /** Completes the coordinates not typed yet with {@code ~}: "" offers "~", "~ ~" and "~ ~ ~". */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        String typed = builder.getRemaining();
        if (!typed.isEmpty() && !typed.endsWith(" ")) {
            return Suggestions.empty();
        }
        int given = typed.isBlank() ? 0 : typed.trim().split(" +").length;
        StringBuilder text = new StringBuilder(typed);
        for (int i = given; i < 3; i++) {
            if (i > given) {
                text.append(' ');
            }
            text.append('~');
            builder.suggest(text.toString());
        }
        return builder.buildFuture();
    }
}
