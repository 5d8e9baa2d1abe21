/*
 * Wins level one with five guns and checks several results: the unlock flags in
 * SaveManager.mapData, the challenge and record popups in that order, and the one-step rise in
 * levelIndex after a win. It then checks that level one's challenge runs in infiniteMode past the
 * level's three waves. Both plays of the level use the buildFiveGuns helper.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.screen.DifficultyScreen;
import game.screen.LevelSelectScreen;
import game.screen.MainMenuScreen;
import game.screen.MenuScreen;
import game.screen.ResultScreen2;

import org.junit.Test;

public class WinTest extends GameDriver {
    private static void buildFiveGuns() throws Exception {
        moveCursor(10, 4);
        press(FIRE);
        // These are (x, y) tile pairs; FIRE is pressed once at the first cell before any build.
        int[][] cells = {{10, 4}, {8, 4}, {10, 6}, {8, 2}, {13, 6}};
        for (int i = 0; i < cells.length; i++) {
            moveCursor(cells[i][0], cells[i][1]);
            build();
        }
    }

    @Test
    public void aWonLevelOneUnlocksLevelTwoAndItsChallengeWhoseWavesGoOn() throws Exception {
        enterLevelOne();
        assertEquals(0, SaveManager.mapData[1][0]);
        buildFiveGuns();
        waitForScreen(ResultScreen2.class, 150000);
        assertEquals(1, SaveManager.mapData[1][0]);
        assertEquals("challenge mode opened", 1, SaveManager.mapData[0][1]);
        waitFor("the challenge box", new Check() {
            public boolean ok() throws Exception {
                return field(ResultScreen2.class, ResultScreen2.getInstance(), "challengePopup") != null;
            }
        }, 10000);
        press(FIRE);
        Thread.sleep(300);
        assertTrue("then the new record's box",
            field(ResultScreen2.class, ResultScreen2.getInstance(), "refreshPopup") != null);
        press(FIRE);
        // as if the level won were level 10: the key goes on to level 11
        GameCanvas.levelIndex = 9;
        press(FIRE);
        assertEquals(10, GameCanvas.levelIndex);

        waitForScreen(GameCanvas.class, 20000);
        press(SOFT_LEFT);
        waitForScreen(MenuScreen.class, 5000);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        waitForScreen(MainMenuScreen.class, 5000);
        press(FIRE);
        press(SOFT_RIGHT);
        waitForScreen(LevelSelectScreen.class, 5000);
        // The loop relies on each UP press lowering levelIndex until index 0, level one, is
        // selected.
        while (GameCanvas.levelIndex > 0) {
            press(UP);
        }
        // RIGHT then FIRE lead, as the infiniteMode check below confirms, to the challenge that
        // the win unlocked.
        press(RIGHT);
        press(FIRE);
        waitForScreen(DifficultyScreen.class, 5000);
        press(FIRE);
        waitForScreen(GameCanvas.class, 20000);
        assertEquals(1, GameCanvas.infiniteMode);
        passIntro();
        buildFiveGuns();
        // Level one has three waves, so a currentWave above 3 shows that the challenge keeps
        // sending waves.
        waitFor("a wave past the level's three", new Check() {
            public boolean ok() {
                return GameCanvas.currentWave > 3;
            }
        }, 150000);
    }
}
