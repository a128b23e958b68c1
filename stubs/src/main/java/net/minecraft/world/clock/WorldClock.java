// Stand-in for Minecraft's WorldClock: a named clock that levels keep time by; its running state lives in the
// server's ServerClockManager, keyed by the clock's holder.
package net.minecraft.world.clock;

public final class WorldClock {
    public WorldClock() {
    }
}
