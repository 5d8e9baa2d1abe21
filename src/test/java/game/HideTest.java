package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.sound.SoundPlayer;

import java.lang.reflect.Field;

import org.junit.Test;

public class HideTest extends GameDriver {
    @Test
    public void leavingTheWindowPausesUntilFireAndStopsTheMusic() throws Exception {
        enterLevelOne();
        GameCanvas.instance.hideNotify();
        assertEquals(-1, SoundPlayer.current());
        Field paused = GameCanvas.class.getDeclaredField("paused");
        paused.setAccessible(true);
        assertTrue(paused.getBoolean(null));
        press(FIRE);
        assertTrue(!paused.getBoolean(null));
    }
}
