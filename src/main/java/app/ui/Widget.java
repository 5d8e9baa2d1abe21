package app.ui;

/**
 * A thing on a screen placed by a layout slot.
 */
public class Widget {
    /**
     * This is null until a subclass sets it.
     */
    public Bounds bounds;
    public int zOrder;
    public boolean active;
    public int fontId;
    public int color;
    public int spacing;
    public boolean selectable;
}
