package game.screen;

/**
 * Loads a level step by step while the loading screen shows.
 */
final class LoadingThread extends Thread {
    private final LoadingScreen screen;

    LoadingThread(LoadingScreen screen) {
        this.screen = screen;
    }

    public void run() {
        while (LoadingScreen.advanceLoading(screen) < 100) {
            Thread.yield();
        }
    }
}
