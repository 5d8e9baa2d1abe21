package app.ui.text;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a line of text: kind 0 in the big font centred on (x, y), kind 1 in the small font from (x, y).
 */
public final class TextDrawer {
    public static void drawText(String text, byte kind, int x, int y, Graphics g) {
        // Any kind other than 0 uses the small font.
        if (kind == 0) {
            TextFont font = GameCanvas.fontBig;
            // Here y is the vertical centre, so the text is moved up by half the font height.
            font.drawString(g, text, x, y - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            GameCanvas.fontSmall.drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
