package game;

import game.screen.ResultScreen;

import org.junit.Test;

public class LoseTest extends GameDriver {
    @Test
    public void aLevelWithoutTowersEndsOnTheLostScreen() throws Exception {
        enterLevelOne();
        waitForScreen(ResultScreen.class, 120000);
    }
}
