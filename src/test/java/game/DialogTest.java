/*
 * Follows level 1's opening: a dialog that holds the level, then a tutorial script that waits for
 * one key, after which the shop opens and wave 1 arrives within 10 s.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.combat.Enemy;
import game.input.Input;

import org.junit.Test;

public class DialogTest extends GameDriver {
    /**
     * Walks the active list from actorHead along actorNext until -1, counting only the Enemy
     * actors whose dataIndex is negative.
     */
    private static int enemies() {
        int count = 0;
        for (int i = GameCanvas.actorHead; i >= 0; i = GameCanvas.actorNext[i]) {
            if (GameCanvas.actors[i] instanceof Enemy && GameCanvas.actors[i].dataIndex < 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void levelOneOpensWithADialogThenWaitsForTheTutorialKeyBeforeTheWaves() throws Exception {
        openLevelOne();
        waitFor("the dialog", new Check() {
            public boolean ok() {
                return dialogUp();
            }
        }, 5000);
        // Three seconds with the dialog up must spawn no enemy and start no wave.
        Thread.sleep(3000);
        assertTrue("the level stands still", dialogUp() && GameCanvas.dialogShown);
        assertEquals(0, enemies());
        assertEquals(0, GameCanvas.currentWave);
        // FIRE is pressed until the script starts, however many dialog lines come first.
        while (!Input.scriptActive) {
            press(FIRE);
        }
        assertTrue(!dialogUp());
        Thread.sleep(3000);
        assertTrue("the tutorial waits with its hint", Input.scriptActive && Input.waitingForKey);
        assertEquals(0, GameCanvas.currentWave);
        // A key other than the one the tutorial waits for must leave the script running.
        press(LEFT);
        assertTrue("only its key goes on", Input.scriptActive);
        press(FIRE);
        assertTrue(!Input.scriptActive);
        assertEquals("the key opened the shop", 1, Selector.getInstance().mode);
        waitFor("the first wave", new Check() {
            public boolean ok() {
                return GameCanvas.currentWave == 1;
            }
        }, 10000);
    }
}
