package game;

import javax.microedition.lcdui.Font;

/**
 * Constants shared by the classes that draw.
 */
public interface Renderable {
    /** The phone font used where no bitmap font is loaded. */
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Advance of one character of the loading text. */
    int charWidth = 12;
    /** Heights of the letters of the loading text, a wave that runs along it. */
    int[] waveOffsets = {20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
        24, 28, 30, 28, 24, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
}
