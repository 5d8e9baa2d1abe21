package app.ui;

import app.data.GameData;

/**
 * Screen layouts from /bin/layout.bin: "layout slot x y w h [x y w h ...] [| caption|caption...]".
 */
public final class Layout {
    private static String[] lines;

    private static String find(int layoutId, int slot) {
        // The file is read on first use and kept.
        if (lines == null) {
            lines = GameData.readLines("/bin/layout.bin");
        }
        for (int i = 0; i < lines.length; i++) {
            // The caption text is cut off so it is not parsed as numbers. The first line matching
            // layout and slot wins.
            short[] head = GameData.parseShorts(numbers(lines[i]), 0);
            if (head[0] == layoutId && head[1] == slot) {
                return lines[i];
            }
        }
        // An unknown layout or slot throws rather than returning null.
        throw new IllegalArgumentException("no layout " + layoutId + " slot " + slot);
    }

    private static String numbers(String line) {
        int bar = line.indexOf('|');
        return bar < 0 ? line : line.substring(0, bar);
    }

    /** The rectangles of a slot, x y w h one after another. */
    public static short[] computeBounds(int layoutId, int slot) {
        return GameData.parseShorts(numbers(find(layoutId, slot)), 2);
    }

    /** The captions of a slot, or null. */
    public static String[] captions(int layoutId, int slot) {
        String line = find(layoutId, slot);
        int bar = line.indexOf('|');
        return bar < 0 ? null : game.GameUtils.splitByString(line.substring(bar + 1), "|");
    }
}
