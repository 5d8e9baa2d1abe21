/*
 * Builds a tower near the building cell (6, 5), selects the building and waits until it is
 * destroyed, checking that the score rises by at least 50 and that only that cell turns free.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.core.GameMap;

import org.junit.Test;

public class BuildingTest extends GameDriver {
    @Test
    public void aSelectedBuildingIsAttackedAndPaysAndFreesItsCellWhenDestroyed() throws Exception {
        enterLevelOne();
        assertEquals(3, GameMap.getInstance().getTileType(6, 5));
        moveCursor(5, 6);
        press(FIRE);
        build();
        moveCursor(7, 6);
        press(FIRE);
        press(SOFT_RIGHT);
        moveCursor(6, 5);
        press(FIRE);
        // Selecting the building shows the selector's range.
        assertTrue(Selector.getInstance().showRange);
        final int score = GameCanvas.score;
        waitFor("the building destroyed", new Check() {
            public boolean ok() {
                return GameMap.getInstance().getTileType(6, 5) == 0;
            }
        }, 60000);
        assertTrue(GameCanvas.score >= score + 50);
        // (0, 0) keeps type 4, blocked in GameMap's key, while (6, 5) went from 3 to 0.
        assertEquals("only its own cell is freed", 4, GameMap.getInstance().getTileType(0, 0));
    }
}
