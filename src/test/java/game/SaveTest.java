/*
 * Plays level one through the GameDriver helpers and checks two things. Restarting from the pause
 * menu resets money, lives and the built tile. Saving mid-wave and then continuing from the main
 * menu restores money, lives, score, both wave counters, a changed register and the built tower.
 */
package game;

import static org.junit.Assert.assertEquals;

import game.combat.Actor;
import game.combat.Enemy;
import game.core.GameMap;
import game.screen.MainMenuScreen;
import game.screen.MenuScreen;
import game.screen.ResultScreen;
import game.screen.ResultScreen2;

import org.junit.Test;

public class SaveTest extends GameDriver {
    private static void pause() throws Exception {
        press(SOFT_LEFT);
        waitForScreen(MenuScreen.class, 5000);
    }

    @Test
    public void restartThenSaveAndContinueRestoreTheLevelAndItsLastWave() throws Exception {
        enterLevelOne();
        moveCursor(1, 9);
        press(FIRE);
        build();
        // Building at (1,9) takes 30 from the starting 150, which leaves 120.
        assertEquals(120, GameCanvas.money);
        tap(10, 310);
        waitForScreen(MenuScreen.class, 5000);
        // The tap at (10,310) opens the menu by touch, and the cursor x must stay at the 1 set
        // before it.
        assertEquals("the menu button moves no cursor", 1, Selector.cursorTileX);
        press(DOWN);
        press(FIRE);
        waitForScreen(GameCanvas.class, 5000);
        assertEquals("restart: starting money", 150, GameCanvas.money);
        assertEquals(10, GameCanvas.lives);
        assertEquals(0, GameMap.getInstance().getTileType(1, 9));

        moveCursor(1, 9);
        press(FIRE);
        // Two FIRE presses on the cleared tile build the tower again, which the save must later
        // restore as tile type 1.
        press(FIRE);
        // saved once the wave actor (record 0) has sent all of wave 2, while the base (13) shows a hit
        final Actor waves = Player.findActor(0), base = Player.findActor(13);
        waitFor("a hit after all of the second wave is out", new Check() {
            public boolean ok() {
                return GameCanvas.currentWave == 2 && waves.registers[12] == Enemy.enemySequence.length()
                    && base.state == 5;
            }
        }, 60000);
        pause();
        assertEquals("saved in the hit", 5, base.state);
        // the building (14), a record after the base, damaged
        Player.findActor(14).registers[3] = 100;
        int money = GameCanvas.money, lives = GameCanvas.lives, score = GameCanvas.score;
        press(DOWN);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        waitForScreen(MainMenuScreen.class, 5000);
        // Zeroing these static fields before loading means every later equality must come from the
        // save, not from values left in memory.
        GameCanvas.money = GameCanvas.lives = GameCanvas.currentWave = GameCanvas.score = GameCanvas.waveCount = 0;

        press(FIRE);
        press(FIRE);
        waitForScreen(GameCanvas.class, 20000);
        Thread.sleep(300);
        assertEquals(money, GameCanvas.money);
        assertEquals(lives, GameCanvas.lives);
        assertEquals(score, GameCanvas.score);
        assertEquals(2, GameCanvas.currentWave);
        assertEquals("the wave total", 3, GameCanvas.waveCount);
        assertEquals("the building's hp", 100, Player.findActor(14).registers[3]);
        assertEquals(1, GameMap.getInstance().getTileType(1, 9));
        // Placing the cursor straight on the saved tower lets selectTower pick it, and
        // registers[8] holding 30 matches the one build paid for it.
        Selector.cursorTileX = 1;
        Selector.cursorTileY = 9;
        Selector.getInstance().selectTower();
        assertEquals(30, Selector.getInstance().selectedObject.registers[8]);

        passIntro();
        waitFor("the result screen", new Check() {
            public boolean ok() throws Exception {
                return screen() instanceof ResultScreen || screen() instanceof ResultScreen2;
            }
        }, 120000);
        // With waveCount restored as 3, the run ends with currentWave at 3, one wave past the
        // saved 2.
        assertEquals("the last wave came first", GameCanvas.waveCount, GameCanvas.currentWave);
    }
}
