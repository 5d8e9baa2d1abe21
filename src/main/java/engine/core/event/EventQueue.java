package engine.core.event;

/**
 * Holds the last game event until a script trigger takes it (event 2: a level starts).
 */
public final class EventQueue {
    public static short event = -1;

    /** Fires an event; its value is not read by any trigger. */
    public static void fire(short id, byte value) {
        // One event is held, so a newer one replaces one not yet taken.
        event = id;
    }
}
