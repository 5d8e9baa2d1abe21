/*
 * Turns a requested view centre (viewX, viewY) into the top-left corner of a 240 by 320 pixel
 * window kept inside the tile map, then publishes that window as bounds. Callers set the centre
 * with setView and then call update, which either snaps to it or eases toward it.
 */
package game;

import app.tiles.TileMap;

public final class Camera implements Renderable {

    public static int viewX = 120;
    public static int viewY = 160;
    /**
     * Current top-left corner of the window in map pixels; other code subtracts these from map
     * pixels to get screen pixels.
     */
    public static int targetX;
    public static int targetY;

    public static short[] bounds = new short[4];

    private static short[] spareBounds = new short[4];
    private static short[] lastBounds = new short[4];

    public static boolean centered;
    public static boolean following;

    public static void update(boolean smooth) {
        int targetCamX = viewX - 120;
        int targetCamY = viewY - 160;

        if (targetCamX < 0) {
            targetCamX = 0;
        }
        
        // The corner stays one below map size minus window size, so on a 480-pixel-wide map
        // targetCamX tops out at 239.
        int maxX = TileMap.getInstance().pixelWidth - 240;
        if (targetCamX >= maxX) {
            targetCamX = maxX - 1;
        }
        
        if (targetCamY < 0) {
            targetCamY = 0;
        }
        
        int maxY = TileMap.getInstance().pixelHeight - 320;
        if (targetCamY >= maxY) {
            targetCamY = maxY - 1;
        }

        if (smooth) {
            int deltaX = targetCamX - targetX;
            int deltaY = targetCamY - targetY;
            int absDeltaX = deltaX >= 0 ? deltaX : -deltaX;
            int absDeltaY = deltaY >= 0 ? deltaY : -deltaY;
            
            if (absDeltaX > absDeltaY) {
                if (absDeltaX > 30) {
                    // Caps the longer axis at 30 pixels and scales the other by an 8.8 fixed-point
                    // ratio to keep the direction: deltaX 60 and deltaY 20 give ratio 85, so
                    // deltaX becomes 30 and deltaY becomes 9.
                    int ratio = (deltaY << 8) / deltaX;
                    deltaX = deltaX > 0 ? 30 : -30;
                    deltaY = (deltaX * ratio) >> 8;
                }
            } else if (absDeltaX < absDeltaY && absDeltaY > 30) {
                int ratio = (deltaX << 8) / deltaY;
                deltaY = deltaY > 0 ? 30 : -30;
                deltaX = (deltaY * ratio) >> 8;
            }
            
            // half the way, at least the last pixel
            targetX += deltaX / 2 + deltaX % 2;
            targetY += deltaY / 2 + deltaY % 2;
        } else {
            // Snapping also writes the clamped centre back into viewX and viewY, so a request
            // outside the map is corrected.
            targetX = targetCamX;
            targetY = targetCamY;
            viewX = targetCamX + 120;
            viewY = targetCamY + 160;
        }

        // bounds holds left, top, right and bottom of the window, narrowed to short.
        bounds[0] = (short) targetX;
        bounds[1] = (short) targetY;
        bounds[2] = (short) (targetX + 240);
        bounds[3] = (short) (targetY + 320);
    }

    public static void setView(int x, int y) {
        viewX = x;
        viewY = y;
    }
}
