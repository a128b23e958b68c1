// Stand-in for Minecraft's GameRules: the world's rule values, saved with the overworld's data (only rules that differ
// from their default are written).
package net.minecraft.world.level.gamerules;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

public class GameRules extends SavedData {
    private static final Map<String, GameRule<?>> RULES = new LinkedHashMap<>();

    /**
     * Only some of Minecraft's rules are registered here; any other id in saved data is skipped on
     * load and is then left out of the next save.
     */
    public static final GameRule<Boolean> ADVANCE_TIME = bool("advance_time", true);
    public static final GameRule<Boolean> ADVANCE_WEATHER = bool("advance_weather", true);
    public static final GameRule<Boolean> SPAWN_MOBS = bool("spawn_mobs", true);
    public static final GameRule<Boolean> SPAWN_MONSTERS = bool("spawn_monsters", true);
    public static final GameRule<Boolean> SPAWN_PHANTOMS = bool("spawn_phantoms", true);
    public static final GameRule<Boolean> SPAWN_PATROLS = bool("spawn_patrols", true);
    public static final GameRule<Boolean> SPAWN_WANDERING_TRADERS = bool("spawn_wandering_traders", true);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = integer("random_tick_speed", 3);
    public static final GameRule<Boolean> BLOCK_DROPS = bool("block_drops", true);
    public static final GameRule<Boolean> MOB_DROPS = bool("mob_drops", true);
    public static final GameRule<Boolean> MOB_GRIEFING = bool("mob_griefing", true);
    public static final GameRule<Boolean> TNT_EXPLODES = bool("tnt_explodes", true);
    public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = bool("send_command_feedback", true);
    public static final GameRule<Boolean> SHOW_ADVANCEMENT_MESSAGES = bool("show_advancement_messages", true);

    public static final Codec<GameRules> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING)
            .xmap(GameRules::new, GameRules::changedAsText);
    public static final SavedDataType<GameRules> TYPE =
            new SavedDataType<>(Identifier.fromNamespaceAndPath("minecraft", "game_rules"), GameRules::new, CODEC);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    public GameRules() {
    }

    private GameRules(Map<String, String> saved) {
        saved.forEach((id, text) -> {
            GameRule<?> rule = RULES.get(id);
            if (rule != null) {
                try {
                    values.put(rule, rule.parse(text));
                } catch (RuntimeException ignored) {
                    // An unreadable value keeps the default.
                }
            }
        });
    }

    private static GameRule<Boolean> bool(String id, boolean defaultValue) {
        return register(new GameRule<>(id, defaultValue, text -> switch (text) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new IllegalArgumentException("Not a boolean: " + text);
        }));
    }

    private static GameRule<Integer> integer(String id, int defaultValue) {
        return register(new GameRule<>(id, defaultValue, Integer::parseInt));
    }

    private static <T> GameRule<T> register(GameRule<T> rule) {
        RULES.put(rule.id(), rule);
        return rule;
    }

    /** Every rule, in the order they are declared. */
    public static Iterable<GameRule<?>> all() {
        return RULES.values();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object value = values.get(rule);
        return value == null ? rule.defaultValue() : (T) value;
    }

    /** Sets a rule; {@code server} is the server whose world the rules belong to (nothing else listens here). */
    public <T> void set(GameRule<T> rule, T value, @Nullable MinecraftServer server) {
        if (!value.equals(get(rule))) {
            values.put(rule, value);
            setDirty();
        }
    }

    private Map<String, String> changedAsText() {
        Map<String, String> out = new LinkedHashMap<>();
        for (GameRule<?> rule : RULES.values()) {
            Object value = values.get(rule);
            if (value != null && !value.equals(rule.defaultValue())) {
                out.put(rule.id(), String.valueOf(value));
            }
        }
        return out;
    }
}
