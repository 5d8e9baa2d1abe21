package app.ui;

/**
 * A rectangle: x, y, width, height.
 */
public final class Bounds {
    public short x, y, width, height;

    /**
     * The array needs at least four values, and they are copied into the fields.
     */
    public Bounds(short[] area) {
        x = area[0];
        y = area[1];
        width = area[2];
        height = area[3];
    }
}
