/*
 * Builds a tower on level one, upgrades it, tries a second upgrade and sells it, checking money
 * after each step.
 */
package game;

import static org.junit.Assert.assertEquals;

import game.core.GameMap;

import org.junit.Test;

public class UpgradeSellTest extends GameDriver {
    @Test
    public void anUpgradePaysItsCostTheLastLevelHasNoneAndSellingReturnsHalfOfAllPaid() throws Exception {
        enterLevelOne();
        moveCursor(1, 9);
        press(FIRE);
        build();
        assertEquals(120, GameCanvas.money);
        press(FIRE);
        assertEquals("tower selected", 2, Selector.getInstance().mode);
        press(UP);
        assertEquals(80, GameCanvas.money);
        press(FIRE);
        // A value of 70 here matches the 30 for the build plus the 40 for the upgrade.
        assertEquals(70, Selector.getInstance().selectedObject.registers[8]);
        press(UP);
        assertEquals("the last level has no upgrade", 80, GameCanvas.money);
        press(FIRE);
        press(DOWN);
        // Selling returns half of the 70 paid, so 80 + 35 = 115, and the tile goes back to type 0.
        assertEquals(115, GameCanvas.money);
        assertEquals(0, GameMap.getInstance().getTileType(1, 9));
    }
}
