package com.brarora.core.world;

import com.brarora.core.calendar.GenesisCalendar;
import com.brarora.core.season.Season;
import com.brarora.core.season.SeasonProvider;
import com.brarora.core.time.GenesisDateTime;
import com.brarora.core.time.GenesisTime;
import com.brarora.core.time.GenesisTimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Static access point for mods that need the server's active {@link GenesisTimeManager}.
 *
 * <p>Lookups taking a server only answer when the active manager belongs to that server.
 */
public final class GenesisTimeApi {

    /**
     * Volatile so a manager bound on one thread is seen by callers on other threads. It holds one
     * slot, so only one server's manager can be active at a time.
     */
    private static volatile GenesisTimeManager activeManager;

    private GenesisTimeApi() {
    }

    /**
     * Binds {@code manager} as the active world-time manager.
     *
     * @param manager the manager, or {@code null}
     */
    public static void setActiveManager(GenesisTimeManager manager) {
        activeManager = manager;
    }

    /**
     * Clears the active world-time manager.
     */
    public static void clearActiveManager() {
        activeManager = null;
    }

    /**
     * Returns the active manager, or {@code null} when none is bound.
     *
     * @return the manager, or {@code null}
     */
    public static @Nullable GenesisTimeManager getManager() {
        return activeManager;
    }

    /**
     * Returns the active manager for {@code server}, or {@code null} when none is bound.
     */
    public static @Nullable GenesisTimeManager getManager(@Nullable MinecraftServer server) {
        // The field is read once into a local, so a concurrent clear cannot slip in between the
        // null check and the server check.
        GenesisTimeManager manager = activeManager;
        // Server identity is compared, not equality. The manager's server is never null, so a null
        // argument always yields null.
        return manager != null && manager.getServer() == server ? manager : null;
    }

    /**
     * The current world time, or {@code null} when no manager is bound for the server.
     */
    public static @Nullable GenesisTime getTime(@Nullable MinecraftServer server) {
        GenesisTimeManager manager = getManager(server);
        return manager != null ? manager.getTime() : null;
    }

    /**
     * The active season, or {@code null} when no manager is bound for the server.
     */
    public static @Nullable Season getSeason(@Nullable MinecraftServer server) {
        GenesisTimeManager manager = getManager(server);
        return manager != null ? manager.getSeason() : null;
    }

    /**
     * The active calendar, or {@code null} when no manager is bound for the server.
     */
    public static @Nullable GenesisCalendar getCalendar(@Nullable MinecraftServer server) {
        GenesisTimeManager manager = getManager(server);
        return manager != null ? manager.getCalendar() : null;
    }

    /**
     * Sets absolute world time outside a command.
     */
    public static boolean setTime(@Nullable MinecraftServer server, long totalTicks) {
        GenesisTimeManager manager = getManager(server);
        if (manager == null) {
            return false;
        }
        manager.setTime(totalTicks);
        return true;
    }

    /**
     * Applies an explicit date-time outside a command; invalid date-times are rejected.
     */
    public static boolean setTime(@Nullable MinecraftServer server, GenesisDateTime dateTime) {
        GenesisTimeManager manager = getManager(server);
        // The date-time is validated against the manager's own calendar before it is converted. An
        // invalid one returns false and leaves time unchanged.
        if (manager == null || !dateTime.isValid(manager.getCalendar())) {
            return false;
        }
        manager.setTime(GenesisTime.of(manager.getCalendar(), dateTime).totalTicks());
        return true;
    }

    /**
     * Replaces the active season provider outside a command.
     */
    public static boolean setSeasonProvider(
            @Nullable MinecraftServer server, SeasonProvider seasonProvider) {
        GenesisTimeManager manager = getManager(server);
        if (manager == null) {
            return false;
        }
        manager.setSeasonProvider(seasonProvider);
        return true;
    }

    /**
     * Advances world time outside a command.
     */
    public static boolean addTime(
            @Nullable MinecraftServer server, GenesisTimeUnit unit, long amount) {
        GenesisTimeManager manager = getManager(server);
        if (manager == null) {
            return false;
        }
        // This goes through the manager's setTime, so boundary events, climate and the time-set
        // event fire as for an absolute set. A negative result is stored as 0.
        manager.setTime(manager.getTime().plus(unit, amount).totalTicks());
        return true;
    }

    /**
     * Resolves the calendar time for a server-owned level, including non-overworld dimensions.
     */
    public static @Nullable GenesisTime getTime(@Nullable Level level) {
        // Client-side levels never resolve, because only the server owns a manager.
        if (level == null || level.isClientSide()) {
            return null;
        }
        // Every server level, in any dimension, maps to its server's single manager and so shares
        // one calendar time.
        return level instanceof ServerLevel serverLevel ? getTime(serverLevel.getServer()) : null;
    }
}
