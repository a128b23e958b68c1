/*
 * Records each pause that a collector reports, so pauses can be lined up against frame timestamps.
 * arm() detaches any earlier listeners, clears the log, fixes the uptime-to-nanoTime offset and
 * attaches one shared listener to the pause collectors. onNotification appends the end time,
 * duration and collector name until 512 entries are filled, then drops pauses until the next
 * arm(). Readers call count() and then read only indexes below it.
 */
package com.brarora.core.client.perf;

import com.brarora.core.GenesisCore;
import com.sun.management.GarbageCollectionNotificationInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

import org.jspecify.annotations.Nullable;

/**
 * Every garbage-collection pause, as the collector itself reported it: when it ended, how long it
 * lasted, and which collector ran. Listeners are attached by {@link #arm()} and removed by
 * {@link #disarm()}.
 */
final class GcPauseLog {
    private static final int CAPACITY = 512;
    private static final long[] END_NANOS = new long[CAPACITY];
    private static final float[] MILLIS = new float[CAPACITY];
    private static final String[] NAMES = new String[CAPACITY];
    /**
     * Volatile and written after the arrays, so a reader that reads count() first sees every entry
     * below it fully stored.
     */
    private static volatile int written;
    // The collector's end times are JVM uptime millis; align them with System.nanoTime frame marks.
    private static long uptimeZeroNanos;

    private static final List<NotificationEmitter> ATTACHED = new ArrayList<>();
    /**
     * One listener instance, so removeNotificationListener finds the same object that was added.
     */
    private static final NotificationListener LISTENER = GcPauseLog::onNotification;

    private GcPauseLog() {
    }

    static synchronized void arm() {
        // Detaching first stops a second arm from attaching the listener twice.
        disarm();
        written = 0;
        try {
            // nanoTime at JVM start: nanoTime 9,000,000,000 with uptime 4,000 ms gives
            // 5,000,000,000, so a pause ending at 4,200 ms uptime maps to 9,200,000,000.
            uptimeZeroNanos = System.nanoTime() - ManagementFactory.getRuntimeMXBean().getUptime() * 1_000_000L;
            for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
                String name = bean.getName();
                if (!name.contains("Concurrent") && !name.contains("Cycles") && bean instanceof NotificationEmitter emitter) {
                    emitter.addNotificationListener(LISTENER, null, null);
                    ATTACHED.add(emitter);
                }
            }
        } catch (RuntimeException | LinkageError failure) {
            GenesisCore.LOGGER.debug("No collector notifications on this JVM", failure);
        }
    }

    static synchronized void disarm() {
        for (NotificationEmitter emitter : ATTACHED) {
            // Failures, such as a listener that is already gone, are ignored so the remaining
            // emitters still detach.
            try { emitter.removeNotificationListener(LISTENER); } catch (Exception ignored) {}
        }
        ATTACHED.clear();
    }

    private static void onNotification(Notification notification, @Nullable Object handback) {
        // Other notification types from the emitter are ignored.
        if (!"com.sun.management.gc.notification".equals(notification.getType())) return;
        if (!(notification.getUserData() instanceof CompositeData data)) return;
        GarbageCollectionNotificationInfo info = GarbageCollectionNotificationInfo.from(data);
        int index = written;
        // The log is full; later pauses are dropped until arm clears it.
        if (index >= CAPACITY) return;
        END_NANOS[index] = uptimeZeroNanos + info.getGcInfo().getEndTime() * 1_000_000L;
        MILLIS[index] = info.getGcInfo().getDuration();
        NAMES[index] = info.getGcName();
        written = index + 1;
    }

    static int count() {
        return written;
    }

    static long endNanos(int index) {
        return END_NANOS[index];
    }

    static float millis(int index) {
        return MILLIS[index];
    }

    static String name(int index) {
        String name = NAMES[index];
        // Returns "?" for a slot with no stored name.
        return name == null ? "?" : name;
    }
}
