// Stand-in for Minecraft's ServerClockManager: the server's world clocks. Each tick a clock advances by its rate
// (fractions carry over) unless paused; clocks are saved with the overworld's data.
package net.minecraft.world.clock;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class ServerClockManager extends SavedData {
    private static final class State {
        long totalTicks;
        float rate = 1.0F;
        boolean paused;
        /** The fraction of a clock tick carried over from non-integral rates. */
        double carry;

        State() {
        }

        State(long totalTicks, float rate, boolean paused) {
            this.totalTicks = totalTicks;
            this.rate = rate;
            this.paused = paused;
        }
    }

    private static final Codec<State> STATE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("total_ticks", 0L).forGetter(s -> s.totalTicks),
            Codec.FLOAT.optionalFieldOf("rate", 1.0F).forGetter(s -> s.rate),
            Codec.BOOL.optionalFieldOf("paused", false).forGetter(s -> s.paused)
    ).apply(instance, State::new));

    public static final Codec<ServerClockManager> CODEC = Codec.unboundedMap(Codec.STRING, STATE_CODEC)
            .xmap(ServerClockManager::new, manager -> manager.clocks);
    public static final SavedDataType<ServerClockManager> TYPE =
            new SavedDataType<>(Identifier.fromNamespaceAndPath("minecraft", "world_clocks"), ServerClockManager::new, CODEC);

    /** Clock states by the clock's registered name. */
    private final Map<String, State> clocks = new LinkedHashMap<>();
    /** Clocks already advanced in the current server tick (levels may share a clock). */
    private final Set<String> tickedThisTick = new HashSet<>();

    public ServerClockManager() {
    }

    private ServerClockManager(Map<String, State> saved) {
        clocks.putAll(saved);
    }

    private State state(Holder<WorldClock> clock) {
        return clocks.computeIfAbsent(clock.getRegisteredName(), name -> new State());
    }

    public long getTotalTicks(Holder<WorldClock> clock) {
        return state(clock).totalTicks;
    }

    public void setTotalTicks(Holder<WorldClock> clock, long totalTicks) {
        State state = state(clock);
        state.totalTicks = totalTicks;
        state.carry = 0.0;
        setDirty();
    }

    public void setRate(Holder<WorldClock> clock, float rate) {
        state(clock).rate = rate;
        setDirty();
    }

    public void setPaused(Holder<WorldClock> clock, boolean paused) {
        state(clock).paused = paused;
        setDirty();
    }

    /** Called by the server at the start of each tick. */
    public void beginTick() {
        tickedThisTick.clear();
    }

    /** Advances a clock by its rate, at most once per server tick. */
    public void tick(Holder<WorldClock> clock) {
        State state = state(clock);
        if (state.paused || !tickedThisTick.add(clock.getRegisteredName())) {
            return;
        }
        double advance = state.rate + state.carry;
        long whole = (long) Math.floor(advance);
        state.carry = advance - whole;
        if (whole != 0L) {
            state.totalTicks += whole;
            setDirty();
        }
    }
}
