/*
 * Draws a question over the 240 x 320 screen: a dark box with a gold border, the text, then each
 * Screen.popupButtons area outlined and labelled.
 */
package game.screen;

import app.ui.text.TextDrawer;

import javax.microedition.lcdui.Graphics;

/**
 * A question in a box with its yes and no areas (Screen.popupButtons).
 */
public final class MessageBox {
    private String text;

    public MessageBox(String text) {
        this.text = text;
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0x303030);
        g.fillRect(20, 110, 200, 105);
        g.setColor(0xF5C040);
        g.drawRect(20, 110, 200, 105);
        TextDrawer.drawText(text, (byte) 0, 120, 140, g);
        for (int i = 0; i < Screen.popupButtons.length; i++) {
            int[] r = Screen.popupButtons[i];
            g.setColor(0xF5C040);
            g.drawRect(r[0], r[1], r[2] - r[0], r[3] - r[1]);
            // Area 0 is labelled OK and any other X, each at its area's midpoint; the first area
            // {40, 175, 110, 205} puts OK at (75, 190).
            TextDrawer.drawText(i == 0 ? "OK" : "X", (byte) 0, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2, g);
        }
    }
}
