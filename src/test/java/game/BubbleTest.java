/*
 * Plays level 2 until the actor found as 13 becomes active with the bubble sprite, then checks
 * that the level holds until FIRE, which deactivates it and activates actor 16.
 */
package game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.data.GameData;
import game.combat.Actor;
import game.screen.StoryScreen;

import org.junit.Test;

public class BubbleTest extends GameDriver {
    @Test
    public void levelTwosBaseShowsABubbleWhenFirstHitThatWaitsForFire() throws Exception {
        openLevelSelect();
        SaveManager.mapData[1][0] = 1; // level 2 open, as a won level 1 leaves it (WinTest)
        press(DOWN);
        press(FIRE);
        waitForScreen(StoryScreen.class, 5000);
        // The right softkey leaves the story screen for the level itself, whose loading may take
        // up to 20 s.
        press(SOFT_RIGHT);
        waitForScreen(GameCanvas.class, 20000);
        closeDialogs();
        final Actor base = Player.findActor(13);
        waitFor("the base's bubble", new Check() {
            public boolean ok() {
                return base.active;
            }
        }, 90000);
        // Reads the actor's bubble field, then that Sprite's data field, to check it holds the
        // bubble animation.
        Object bubble = field(Actor.class, base, "bubble");
        assertSame(GameData.animations[GameData.bubbleSpriteId], field(app.sprite.Sprite.class, bubble, "data"));
        Thread.sleep(1000);
        assertTrue("the level waits", base.active && GameCanvas.dialogShown);
        press(FIRE);
        assertTrue("fire closes it, then words follow", !base.active && Player.findActor(16).active);
        closeDialogs();
        Thread.sleep(300);
        assertTrue("the level goes on", !GameCanvas.dialogShown);
    }
}
