/*
 * Starts the game, accepts the language screen with FIRE, and checks that the main menu is reached
 * with its MAIN_MENU text starting with "Play" and the running flag set.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.screen.LanguageScreen;
import game.screen.MainMenuScreen;

import org.junit.Test;

public class StartTest extends GameDriver {
    @Test
    public void logoThenLanguageThenMainMenu() throws Exception {
        start();
        waitForScreen(LanguageScreen.class, 20000);
        press(FIRE);
        waitForScreen(MainMenuScreen.class, 5000);
        assertEquals("Play", game.core.TextTable.getInstance().get("MAIN_MENU").substring(0, 4));
        assertTrue(GameCanvas.running);
    }
}
