package game;

import static org.junit.Assert.assertEquals;

import game.screen.ResultScreen2;

import org.junit.Test;

public class WinTest extends GameDriver {
    @Test
    public void aWonLevelOneUnlocksLevelTwoAndGoesOnToIt() throws Exception {
        enterLevelOne();
        assertEquals(0, SaveManager.mapData[1][0]);
        moveCursor(10, 4);
        press(FIRE);
        int[][] cells = {{10, 4}, {8, 4}, {10, 6}, {8, 2}, {13, 6}};
        for (int i = 0; i < cells.length; i++) {
            moveCursor(cells[i][0], cells[i][1]);
            press(FIRE);
        }
        waitForScreen(ResultScreen2.class, 150000);
        assertEquals(1, SaveManager.mapData[1][0]);
        pressUntil(FIRE, GameCanvas.class);
        assertEquals("the next level", 1, GameCanvas.levelIndex);
        assertEquals(3, GameCanvas.waveCount);
    }
}
