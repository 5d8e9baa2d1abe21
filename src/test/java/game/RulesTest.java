/*
 * Checks game rules one at a time, often by calling private methods through reflection: the map
 * path's turns, wave lines, tower range and aim, text splitting and cutting, box placement, and
 * script conditions and triggers.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.data.GameData;
import app.ui.BorderBoxes;
import game.combat.Enemy;
import game.combat.Tower;
import game.core.GameMap;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest extends GameDriver {
    @Test
    public void thePathTurnsAtItsCornersAndEndsAtTheBase() {
        // 4 x 3 cells, corners (0,1) -> (3,1) -> (3,0)
        GameData.mapLayer3 = new byte[] {4, 3, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 1, 3, 1, 3, 0};
        // The bytes read as width 4, height 3, twelve cells, a corner count of 3, then the
        // corners' column-row pairs.
        GameMap map = GameMap.getInstance();
        map.init();
        // (0, 1) to (3, 1) goes right, 2; (3, 1) to (3, 0) goes up, 1; corner 2 is the last, so it
        // gives -1.
        assertEquals(2, map.getDirection(0));
        assertEquals(1, map.getDirection(1));
        assertEquals(-1, map.getDirection(2));
        assertEquals(3, map.baseColumn());
        // Heading right to corner (3, 1), the target x is 3 * 32 + 16 = 112, so 111 falls short
        // and 112 arrives.
        assertFalse(map.reachedWaypoint(0, 111, 58));
        assertTrue(map.reachedWaypoint(0, 112, 58));
        // Heading up to corner (3, 0), the target y is 0 * 32 + 16 + 10 = 26, so 27 falls short
        // and 26 arrives.
        assertFalse(map.reachedWaypoint(1, 112, 27));
        assertTrue(map.reachedWaypoint(1, 112, 26));
        // Column 4 lies past the width of 4, so the off-grid type 4 comes back.
        assertEquals(4, map.getTileType(4, 0));
    }

    @Test
    public void aWaveLineGivesWaitHpBonusAndSequenceWaveByWave() throws Exception {
        start();
        Method parse = Enemy.class.getDeclaredMethod("parseLevelSequence");
        parse.setAccessible(true);
        Enemy wave = new Enemy();
        GameCanvas.levelConfig = "5$10%01|7$0%222";
        // The parse state is static and outlives other tests, so it is reset first; each call
        // takes the next wait$hp%sequence wave.
        Enemy.levelDone = false;
        Enemy.hpAddPercentOld = 0;
        parse.invoke(wave);
        assertEquals(5, Enemy.waitTime);
        assertEquals(10, Enemy.hpAddPercent);
        assertEquals("01", Enemy.enemySequence);
        assertFalse(Enemy.levelDone);
        parse.invoke(wave);
        assertEquals(7, Enemy.waitTime);
        assertEquals(0, Enemy.hpAddPercent);
        assertEquals("222", Enemy.enemySequence);
        assertTrue(Enemy.levelDone);
    }

    @Test
    public void aTowerReachesWhatIsWithinItsRangeAndTenPixelsAndAimsAtTheFrontOfALeg() throws Exception {
        start();
        waitForScreen(game.screen.LanguageScreen.class, 20000);
        Method out = Tower.class.getDeclaredMethod("isOutOfRange", game.combat.Actor.class);
        out.setAccessible(true);
        Tower tower = new Tower();
        // Positions are in 1/256 px, hence << 8; with 50 in registers[1], an enemy 60 px away
        // counts as in range, and one 61 px below does not.
        tower.registers[1] = 50;
        tower.posX = 100 << 8;
        tower.posY = 100 << 8;
        Enemy enemy = new Enemy();
        enemy.posX = 160 << 8;
        enemy.posY = 100 << 8;
        assertFalse((Boolean) out.invoke(tower, enemy));
        enemy.posX = 100 << 8;
        enemy.posY = 161 << 8;
        assertTrue((Boolean) out.invoke(tower, enemy));

        // three zombies past the same corner walk right: the rightmost is the front one
        int[] xs = {80, 130, 110};
        Enemy[] walkers = new Enemy[3];
        game.combat.Actor[] kept = new game.combat.Actor[3];
        int[] keptNext = new int[3];
        int keptHead = GameCanvas.actorHead;
        tower.classId = 3;
        // Slots 0 to 2 of the actor list are swapped for the three walkers, linked 0 to 1 to 2 and
        // ended by -1.
        for (int i = 0; i < 3; i++) {
            walkers[i] = new Enemy();
            walkers[i].classId = 1;
            walkers[i].registers[0] = 1;
            walkers[i].registers[1] = 2;
            walkers[i].posX = xs[i] << 8;
            walkers[i].posY = 100 << 8;
            kept[i] = GameCanvas.actors[i];
            keptNext[i] = GameCanvas.actorNext[i];
            GameCanvas.actors[i] = walkers[i];
            GameCanvas.actorNext[i] = i < 2 ? i + 1 : -1;
        }
        GameCanvas.actorHead = 0;
        Method aim = Tower.class.getDeclaredMethod("acquireTarget");
        aim.setAccessible(true);
        try {
            aim.invoke(tower);
        } finally {
            for (int i = 0; i < 3; i++) {
                GameCanvas.actors[i] = kept[i];
                GameCanvas.actorNext[i] = keptNext[i];
            }
            GameCanvas.actorHead = keptHead;
        }
        // The walker at x 130, the rightmost of 80, 130 and 110, must be the target.
        assertSame(walkers[1], field(Tower.class, tower, "target"));
    }

    @Test
    public void textSplitsAtEachDelimiterAndADialogLineWithoutSpacesIsCut() throws Exception {
        // A trailing delimiter adds no empty piece, and a delimiter may be longer than one
        // character.
        assertArrayEquals(new String[] {"a", "b"}, GameUtils.splitByString("a|b|", "|"));
        assertArrayEquals(new String[] {"a", "b", "c"}, GameUtils.splitByString("a::b::c", "::"));
        start();
        waitForScreen(game.screen.LanguageScreen.class, 20000);
        Method wrap = game.combat.Actor.class.getDeclaredMethod("drawWrappedText",
            Graphics.class, String.class, int.class, int.class, int[].class);
        wrap.setAccessible(true);
        // A 300-letter word has no space to break at, so the line must be cut inside it.
        StringBuffer word = new StringBuffer();
        for (int i = 0; i < 300; i++) {
            word.append('a');
        }
        wrap.invoke(null, Image.createImage(240, 320).getGraphics(), word.toString(), 2, 0, new int[] {0, 20, 220, 200, 30});
        assertTrue("the next page begins past the cut",
            ((Integer) field(game.combat.Actor.class, null, "textEnd")).intValue() > 0);
    }

    @Test
    public void aTallBoxNearTheTopStaysOnTheScreen() {
        // The box's value at index 2 must come out as 10; the box is removed afterwards, so other
        // tests do not see it.
        int box = BorderBoxes.addBox(1, 60, 20, 100, 200, 5, BorderBoxes.tag, true, 2);
        assertEquals(10, BorderBoxes.boxes[box][2]);
        BorderBoxes.removeBox(box);
    }

    @Test
    public void scriptConditionsCompareInSixModesAndATriggerHoldsOnce() {
        // The asserts fix the modes: 0 equal, 1 not equal, 2 less, 3 less or equal, 4 greater, 5
        // greater or equal.
        assertTrue(Player.compare(3, 3, 0) && !Player.compare(3, 4, 0));
        assertTrue(Player.compare(3, 4, 1) && !Player.compare(3, 3, 1));
        assertTrue(Player.compare(3, 4, 2) && !Player.compare(4, 4, 2));
        assertTrue(Player.compare(4, 4, 3) && !Player.compare(5, 4, 3));
        assertTrue(Player.compare(5, 4, 4) && !Player.compare(4, 4, 4));
        assertTrue(Player.compare(4, 4, 5) && !Player.compare(3, 4, 5));
        // After event 2 fires, trigger 3 stays false, and trigger 2 holds once and then reads
        // false.
        engine.core.event.EventQueue.fire((short) 2, (byte) 0);
        assertFalse(Player.checkTrigger(3));
        assertTrue(Player.checkTrigger(2));
        assertFalse(Player.checkTrigger(2));
    }
}
