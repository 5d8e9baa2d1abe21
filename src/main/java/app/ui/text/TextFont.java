/*
 * Wraps a system font of the phone, chosen by words in the first kept line of a text resource, and
 * draws strings in it with an optional one-pixel outline. Every drawString overload ends in the
 * eight-argument one, which sets the Graphics font and colour before drawing and leaves them set
 * for the caller.
 */
package app.ui.text;

import app.data.GameData;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text font drawn with the phone's fonts; its file names the size and style ("large bold").
 */
public final class TextFont {
    private Font font;
    private int color = 0xFFFFFF;

    public TextFont(String path) {
        String spec = GameData.readLines(path)[0];
        // "large" is checked before "small", so a line holding both gives the large size and one
        // holding neither gives medium; for example "large bold" gives a large, bold system font.
        int size = spec.indexOf("large") >= 0 ? Font.SIZE_LARGE : spec.indexOf("small") >= 0 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
        font = Font.getFont(Font.FACE_SYSTEM, spec.indexOf("bold") >= 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);
    }

    /** Draws in {@code fg}, outlined in {@code border} unless it is negative; {@code mode} is unused here. */
    public final void drawString(Graphics g, String text, int x, int y, int anchor, int fg, int border, byte mode) {
        // An anchor of zero is treated as TOP | LEFT.
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.setFont(font);
        // The border is drawn first at four one-pixel offsets so that the text drawn over it
        // leaves an outline; the five-argument overload passes -1, which skips the outline.
        if (border >= 0) {
            g.setColor(border);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(fg);
        g.drawString(text, x, y, anchor);
    }

    public final void drawString(Graphics g, int mode, String text, int x, int y, int fg, int border, int anchor) {
        drawString(g, text, x, y, anchor, fg, border, (byte) mode);
    }

    /** Draws in the font's color. */
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawString(g, text, x, y, anchor, color, -1, (byte) 0);
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int getLineHeight() {
        return font.getHeight() + 1;
    }

    public final int getBaseline() {
        return font.getBaselinePosition();
    }

    public final int getCharWidth() {
        return font.charWidth('W');
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getStyle() {
        return font.getStyle();
    }

    public final void setStyle(int style) {
        // The font is rebuilt with the same face and size; the drawing colour is not touched.
        font = Font.getFont(font.getFace(), style, font.getSize());
    }
}
