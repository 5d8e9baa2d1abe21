package game.util;

/**
 * Integer geometry on screen coordinates (y grows downwards); angles in degrees, 0 pointing right.
 */
public final class GeometryUtils {

    /** Angle from the first point to the second. */
    public static int angleBetween(int x1, int y1, int x2, int y2) {
        return angleOf(x2 - x1, y2 - y1);
    }

    /** Angle of the vector (dx, dy), 0..359. */
    public static int angleOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        // atan of the smaller over the larger side, within 0..45 degrees
        double z = ax > ay ? (double) ay / ax : (double) ax / ay;
        double a = 45 * z - z * (z - 1) * (14 + 3.83 * z);
        if (ay > ax) {
            a = 90 - a;
        }
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        int angle = (int) (a + 0.5);
        return angle >= 360 ? angle - 360 : angle;
    }

    public static int distanceOf(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    public static int stepX(int length, int angle) {
        return (int) Math.floor(length * Math.cos(Math.toRadians(angle)) + 0.5);
    }

    public static int stepY(int length, int angle) {
        return (int) Math.floor(length * Math.sin(Math.toRadians(angle)) + 0.5);
    }
}
