/*
 * Lets level 1 run with no tower until the result screen shows, then checks the saved record, the
 * new-record box, and that FIRE restarts the level at 10 lives and wave 0.
 */
package game;

import static org.junit.Assert.assertEquals;

import game.screen.ResultScreen;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LoseTest extends GameDriver {
    @Test
    public void aLevelWithoutTowersEndsOnTheLostScreenWhichReplaysIt() throws Exception {
        enterLevelOne();
        GameCanvas.score = 7;
        waitForScreen(ResultScreen.class, 120000);
        // With score 7 and, say, 20 money, the saved record would be 7 + 20 * 5 = 107.
        assertEquals("the record: no life saved, the kills and the money",
            GameCanvas.score + GameCanvas.money * 5, SaveManager.mapData[0][2]);
        waitFor("the new record's box", new Check() {
            public boolean ok() throws Exception {
                return field(ResultScreen.class, ResultScreen.getInstance(), "refreshPopup") != null;
            }
        }, 10000);
        Image image = Image.createImage(240, 320);
        ResultScreen.getInstance().draw(image.getGraphics());
        int[] pixel = new int[1];
        // (30, 120) lies inside the box that MessageBox fills with 0x303030 from (20, 110) to
        // (220, 215).
        image.getRGB(pixel, 0, 1, 30, 120, 1, 1);
        assertEquals("the box is drawn", 0x303030, pixel[0] & 0xFFFFFF);
        pressUntil(FIRE, GameCanvas.class);
        assertEquals("replayed from the start", 10, GameCanvas.lives);
        assertEquals(0, GameCanvas.currentWave);
    }
}
