package engine.core.hud;

import app.data.GameData;
import app.sprite.SpriteData;
import game.GameCanvas;
import game.GameUtils;

/**
 * Loads what the HUD and the pause menu draw that nothing else loads.
 */
public final class HudImages {
    /** The pause menu's button image. */
    public static void load() {
        // The image is loaded once and kept.
        if (GameCanvas.menuButtonImage == null) {
            GameCanvas.menuButtonImage = GameUtils.loadImage("gameUI");
        }
    }

    /** The HUD footer's sprite set (50). */
    public static void loadHud() {
        // GameData.load must run first so both arrays exist. A set already loaded is kept.
        SpriteData.loadAnimations("/bin/animation.bin", new int[] {50}, GameData.animations, GameData.glyphs);
    }
}
