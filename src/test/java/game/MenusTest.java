/*
 * Tests the menus in one running game. JUnit's name ordering makes a_ start the game and pick
 * French, and each later test expects the main menu and the state that the ones before it left.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.sound.SoundPlayer;
import app.ui.PagedText;
import game.screen.AboutScreen;
import game.screen.DifficultyScreen;
import game.screen.HelpScreen;
import game.screen.LanguageScreen;
import game.screen.LevelSelectScreen;
import game.screen.MainMenuScreen;
import game.screen.OptionScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The menu screens, one after another in one run of the game, each back on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends GameDriver {
    /** Moves the main menu's selection to an item and opens it. */
    private static void open(int item) throws Exception {
        // item must be a valid menu index, because the loop presses DOWN until selectedIndex
        // equals it and has no other exit.
        waitForScreen(MainMenuScreen.class, 10000);
        while (((Integer) field(MainMenuScreen.class, MainMenuScreen.getInstance(), "selectedIndex")).intValue() != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void a_frenchShowsFrenchMainMenuItems() throws Exception {
        start();
        waitForScreen(LanguageScreen.class, 20000);
        // DOWN selects the second language, which TextTable maps to text_fr.txt.
        press(DOWN);
        press(FIRE);
        waitForScreen(MainMenuScreen.class, 5000);
        String[] items = (String[]) field(MainMenuScreen.class, MainMenuScreen.getInstance(), "menuItems");
        assertEquals("Jouer", items[0]);
        assertEquals("À propos", items[4]);
        // The wave and score images must be loaded by the time the main menu shows.
        assertTrue(GameCanvas.waveImage != null && GameCanvas.scoreImage != null);
    }

    @Test
    public void ab_aCentredLabelOfManyLinesDrawsThemOneUnderAnother() throws Exception {
        // Needs no screen; the PagedText is laid out and painted straight onto a blank black
        // image.
        PagedText label = new PagedText(2, 6);
        label.setAlign((byte) 0);
        StringBuffer text = new StringBuffer("Line 1");
        // '|' separates the lines, giving 20 of them.
        for (int i = 2; i <= 20; i++) {
            text.append("|Line ").append(i);
        }
        label.layoutText(text.toString());
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        label.paint(g);
        int[] row = new int[240];
        int top = 320, bottom = -1;
        // top and bottom end as the first and last rows that hold any non-black pixel.
        for (int y = 0; y < 320; y++) {
            image.getRGB(row, 0, 240, 0, y, 240, 1);
            for (int x = 0; x < 240; x++) {
                if ((row[x] & 0xFFFFFF) != 0) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Lines drawn one under another span more than three big-font heights, which lines drawn
        // on top of each other would not.
        assertTrue("drawn from " + top + " to " + bottom, bottom - top > 3 * GameCanvas.fontBig.getHeight());
    }

    @Test
    public void b_musicOffStopsTheMenuTrack() throws Exception {
        // Track 0 plays on the main menu at this point.
        assertEquals(0, SoundPlayer.current());
        open(1);
        waitForScreen(OptionScreen.class, 5000);
        press(FIRE);
        assertTrue(!SoundPlayer.musicOn);
        press(SOFT_RIGHT);
        waitForScreen(MainMenuScreen.class, 5000);
        assertEquals(-1, SoundPlayer.current());
        open(1);
        // (30, 305) falls in the left area of Screen.commonButtons, 0..60 by 290..320, and (210,
        // 305) in the right, back area; afterwards the track must play again.
        tap(30, 305);
        tap(210, 305);
        waitForScreen(MainMenuScreen.class, 5000);
        assertEquals(0, SoundPlayer.current());
    }

    @Test
    public void c_helpTurnsPagesByKeyAndTap() throws Exception {
        open(2);
        waitForScreen(HelpScreen.class, 5000);
        PagedText text = (PagedText) field(HelpScreen.class, HelpScreen.getInstance(), "instructionText");
        assertTrue(text.pageCount > 1);
        int lines = ((Integer) field(PagedText.class, text, "linesPerPage")).intValue();
        // A full page of lines must fit within the text's bounds height.
        assertTrue("a page fits its box", lines * GameCanvas.fontBig.getHeight() <= text.bounds.height);
        press(RIGHT);
        assertEquals(1, text.page);
        // Taps at x 160 and x 75 on row 280 must together leave the page at 1.
        tap(160, 280);
        tap(75, 280);
        assertEquals(1, text.page);
        press(LEFT);
        assertEquals(0, text.page);
        press(SOFT_RIGHT);
    }

    @Test
    public void d_aboutOpensAsTheFifthItemAndGoesBack() throws Exception {
        open(4);
        waitForScreen(AboutScreen.class, 5000);
        press(SOFT_RIGHT);
        waitForScreen(MainMenuScreen.class, 5000);
    }

    @Test
    public void e_aLockedLevelDoesNotStart() throws Exception {
        open(0);
        waitForScreen(LevelSelectScreen.class, 5000);
        press(DOWN);
        // DOWN moves to the second level, index 1, which is still locked; BubbleTest opens it by
        // setting SaveManager.mapData[1][0].
        assertEquals(1, GameCanvas.levelIndex);
        press(FIRE);
        assertTrue(screen() instanceof LevelSelectScreen);
        // Goes back up and out, so the next test starts on the main menu.
        press(UP);
        press(SOFT_RIGHT);
    }

    @Test
    public void f_hardGivesHardsStartingMoneyAndLives() throws Exception {
        SaveManager.saveGame(false);
        open(0);
        waitForScreen(LevelSelectScreen.class, 5000);
        press(FIRE);
        waitForScreen(DifficultyScreen.class, 5000);
        // Two DOWNs pick the third difficulty, index 2.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForScreen(GameCanvas.class, 20000);
        Thread.sleep(300);
        assertEquals(2, GameCanvas.difficulty);
        assertEquals(80, GameCanvas.money);
        assertEquals(3, GameCanvas.lives);
        skipIntro();
        Thread.sleep(1000);
        // With no tower built, no dialog appears and the script variable stays at 1.
        assertTrue("no praise while no tower stands", !dialogUp() && Player.scriptVars[0] == 1);
    }
}
