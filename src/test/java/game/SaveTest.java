package game;

import static org.junit.Assert.assertEquals;

import game.core.GameMap;
import game.screen.MainMenuScreen;
import game.screen.MenuScreen;

import org.junit.Test;

public class SaveTest extends GameDriver {
    private static void pause() throws Exception {
        press(SOFT_LEFT);
        waitForScreen(MenuScreen.class, 5000);
    }

    @Test
    public void restartThenSaveAndContinueRestoreTheLevel() throws Exception {
        enterLevelOne();
        moveCursor(1, 9);
        press(FIRE);
        build();
        assertEquals(120, GameCanvas.money);
        pause();
        press(DOWN);
        press(FIRE);
        waitForScreen(GameCanvas.class, 5000);
        assertEquals("restart: starting money", 150, GameCanvas.money);
        assertEquals(10, GameCanvas.lives);
        assertEquals(0, GameMap.getInstance().getTileType(1, 9));

        moveCursor(1, 9);
        press(FIRE);
        press(FIRE);
        waitFor("the first wave", new Check() {
            public boolean ok() {
                return GameCanvas.currentWave == 1 && GameCanvas.lives < 10;
            }
        }, 60000);
        pause();
        int money = GameCanvas.money, lives = GameCanvas.lives, score = GameCanvas.score;
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        waitForScreen(MainMenuScreen.class, 5000);
        GameCanvas.money = GameCanvas.lives = GameCanvas.currentWave = GameCanvas.score = 0;

        press(FIRE);
        press(FIRE);
        waitForScreen(GameCanvas.class, 20000);
        Thread.sleep(300);
        assertEquals(money, GameCanvas.money);
        assertEquals(lives, GameCanvas.lives);
        assertEquals(score, GameCanvas.score);
        assertEquals(1, GameCanvas.currentWave);
        assertEquals(1, GameMap.getInstance().getTileType(1, 9));
        Selector.cursorTileX = 1;
        Selector.cursorTileY = 9;
        Selector.getInstance().selectTower();
        assertEquals(30, Selector.getInstance().selectedObject.registers[8]);
    }
}
