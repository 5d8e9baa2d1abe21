package game;

import static org.junit.Assert.assertEquals;

import game.screen.ResultScreen;

import org.junit.Test;

public class LoseTest extends GameDriver {
    @Test
    public void aLevelWithoutTowersEndsOnTheLostScreenWhichReplaysIt() throws Exception {
        enterLevelOne();
        waitForScreen(ResultScreen.class, 120000);
        pressUntil(FIRE, GameCanvas.class);
        assertEquals("replayed from the start", 10, GameCanvas.lives);
        assertEquals(0, GameCanvas.currentWave);
    }
}
