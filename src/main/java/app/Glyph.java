package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into frames of one size, drawn by frame index; a draw clips to its frame, as the
 * callers expect (they reset the clip after each).
 */
public final class Glyph {
    /** The game's transform codes (4 mirrors 0, 5 mirrors 2, 6 mirrors 1, 7 mirrors 3) as MIDP transforms. */
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
        Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90,
        Sprite.TRANS_MIRROR_ROT270};
    /**
     * The image is split left to right, then row by row, into frames of frameWidth x frameHeight;
     * every frame has that one size.
     */
    private Image image;
    private int frameWidth;
    private int frameHeight;

    public Glyph(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public final void draw(Graphics g, int index, int x, int y, int anchor, int transform) {
        if (image == null) {
            return;
        }
        // Frames are numbered row by row. Example: a 64-px wide image with 16-px frames has 4
        // columns, so frame 5 is cut at (16, 16).
        int columns = image.getWidth() / frameWidth;
        // The & 7 keeps any code within the table. In the MIDP constants, bit 4 is set only for
        // the quarter turns, which draw the frame with its width and height swapped.
        boolean turned = (TRANSFORMS[transform & 7] & 4) != 0;
        g.setClip(x, y, turned ? frameHeight : frameWidth, turned ? frameWidth : frameHeight);
        g.drawRegion(image, index % columns * frameWidth, index / columns * frameHeight, frameWidth, frameHeight,
                TRANSFORMS[transform & 7], x, y, anchor);
    }

    /**
     * Every frame has one size, so the index is not used.
     */
    public final int getWidth(int index) {
        return frameWidth;
    }

    public final int getHeight(int index) {
        return frameHeight;
    }

    public final void release() {
        image = null;
    }

    /** Takes over the image and frame size of another glyph (a part's variant); {@code param} is unused here. */
    public final void copyFrom(Glyph source, int param) {
        image = source.image;
        frameWidth = source.frameWidth;
        frameHeight = source.frameHeight;
    }
}
