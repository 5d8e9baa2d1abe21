/*
 * Hiding the canvas must stop the music, so that SoundPlayer.current() gives -1, and set
 * GameCanvas's static paused field, which FIRE then clears.
 */
package game;

import static org.junit.Assert.assertEquals;

import app.sound.SoundPlayer;

import org.junit.Test;

public class HideTest extends GameDriver {
    @Test
    public void leavingTheWindowPausesUntilFireAndStopsTheMusic() throws Exception {
        enterLevelOne();
        GameCanvas.instance.hideNotify();
        assertEquals(-1, SoundPlayer.current());
        assertEquals(Boolean.TRUE, field(GameCanvas.class, null, "paused"));
        press(FIRE);
        assertEquals(Boolean.FALSE, field(GameCanvas.class, null, "paused"));
    }
}
