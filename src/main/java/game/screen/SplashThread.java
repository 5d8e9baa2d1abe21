package game.screen;

import game.GameCanvas;

/**
 * Loads the game's resources while the splash screen shows.
 */
final class SplashThread extends Thread {
    private final SplashScreen screen;

    SplashThread(SplashScreen screen) {
        this.screen = screen;
    }

    public void run() {
        GameCanvas.loadResources();
        SplashScreen.setLoaded(screen, true);
    }
}
