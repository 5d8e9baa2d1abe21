package game;

/**
 * Debug switches and the count of live actors.
 */
public final class Settings {
    public static boolean debug;
    public static int liveCount;

    /** Stops with the message when a condition the game relies on is false. */
    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /** Recounts the actors in the active list. */
    public static void refreshCount() {
        int count = 0;
        for (int i = GameCanvas.actorHead; i >= 0; i = GameCanvas.actorNext[i]) {
            count++;
        }
        liveCount = count;
    }
}
