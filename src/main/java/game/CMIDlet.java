/*
 * Starts the game by showing one GameCanvas and clears GameCanvas.running when the MIDlet is
 * destroyed.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: shows the game canvas.
 */
public final class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    private GameCanvas canvas;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp can run again after pauseApp, so the canvas is made only once and then shown
        // again.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
    }
}
