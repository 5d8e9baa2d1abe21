/*
 * Builds a tower at cell (10, 4) on level 1 and checks its price, 150 money down to 120, then that
 * a kill raises score and money and brings level 1's dialog.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.core.GameMap;

import org.junit.Test;

public class LevelTest extends GameDriver {
    @Test
    public void aTowerBuiltByKeysPaysItsPriceAndKillsForMoneyAndPoints() throws Exception {
        openLevelOne();
        skipIntro();
        assertEquals(150, GameCanvas.money);
        moveCursor(10, 4);
        press(FIRE);
        assertEquals("the shop is open", 1, Selector.getInstance().mode);
        build();
        // 1 is the tower type in GameMap's cell key.
        assertEquals(1, GameMap.getInstance().getTileType(10, 4));
        assertEquals(120, GameCanvas.money);
        waitFor("a kill", new Check() {
            public boolean ok() {
                return GameCanvas.score > 0;
            }
        }, 40000);
        assertTrue("the kill paid", GameCanvas.money > 120);
        Thread.sleep(300);
        assertTrue("the first kill brings level 1's word", dialogUp() && Player.scriptVars[0] == 1);
    }
}
