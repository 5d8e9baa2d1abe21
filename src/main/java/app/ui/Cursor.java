package app.ui;

import game.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * A framed panel on one of the rectangles of its layout slot (in the frame's colour while
 * highlighted), with the slot's captions, if it has any, in their rectangles.
 */
public final class Cursor extends Widget {
    private short[] rects;
    private String[] captions;
    private int step;
    public boolean highlighted;

    public Cursor(int layoutId, int slot) {
        rects = Layout.computeBounds(layoutId, slot);
        captions = Layout.captions(layoutId, slot);
        // The cursor starts on the slot's first rectangle.
        bounds = new Bounds(rects);
        color = 0xF5C040;
        active = true;
    }

    /** How many rectangles one selection step moves. */
    public final void setCount(int step) {
        this.step = step;
    }

    public final void select(int index) {
        // The index wraps over the rectangles. Example: 3 rectangles (12 shorts) with step 1 and
        // index 4 give 16 % 12 = 4, the second rectangle. A negative index throws, and step 0
        // always picks the first.
        int at = index * step * 4 % rects.length;
        bounds.x = rects[at];
        bounds.y = rects[at + 1];
        bounds.width = rects[at + 2];
        bounds.height = rects[at + 3];
    }

    public final void paint(Graphics g) {
        // The full-screen clip undoes the frame clip a glyph draw leaves.
        g.setClip(0, 0, 240, 320);
        g.setColor(highlighted ? color : 0x202020);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(color);
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        // Each caption is centred in the rectangle of the same number. Captions beyond the
        // rectangles are not drawn.
        for (int i = 0; captions != null && i < captions.length && i * 4 < rects.length; i++) {
            GameCanvas.fontBig.drawString(g, captions[i], rects[i * 4] + rects[i * 4 + 2] / 2,
                    rects[i * 4 + 1] + (rects[i * 4 + 3] - GameCanvas.fontBig.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
