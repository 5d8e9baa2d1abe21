package app.data;

import app.Glyph;
import app.sprite.SpriteData;
import game.GameCanvas;
import game.GameUtils;
import game.core.TextTable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The game's tables, read from the plain text files under /bin: global tables (data.bin), glyph
 * images (glyphs.bin), actor scripts (script.bin) and each level's actor records (level.bin).
 */
public final class GameData {
    public static int levelCount;
    /** Number of sprite sets. */
    public static int itemCount;
    /** Sprite sets each level uses. */
    public static short[][] groups;
    /** Per actor class: its type, its flags and its sprite set. */
    public static short[] classTypes, classFlags, typeToSprite;
    public static short[] flagValues;
    public static short bubbleSpriteId, portraitSpriteId, effectSpriteId, markerSpriteId;
    /** Scripted key sequences for Input.loadScript. */
    public static int[][] eventCodes;
    /** Hint messages in the chosen language. */
    public static String[] messages;

    public static SpriteData[] animations;
    public static Glyph[] glyphs;
    private static String[] glyphFiles;

    /** The level's actor records, one after another, and where each starts. */
    public static short[] actorRecords;
    public static int[] recordOffsets;
    public static int actorCount;

    /** Map layers: back tiles, sprite tiles, overlay tiles and the 32-px cell grid with its path. */
    public static byte[] mapLayer0, mapLayer1, mapLayer2, mapLayer3;

    /** Scripts: level and record of each, and its conditions and actions. */
    public static short[][] scriptOwners;
    public static byte[][] scriptConditions, scriptActions;

    public static void load() {
        String[] lines = readLines("/bin/data.bin");
        Vector groupList = new Vector();
        Vector events = new Vector();
        for (int i = 0; i < lines.length; i++) {
            // The first word names the table and the numbers follow it. A line with no space after
            // its name makes substring throw.
            String name = lines[i].substring(0, lines[i].indexOf(' '));
            short[] values = parseShorts(lines[i], 1);
            if (name.equals("levelCount")) {
                levelCount = values[0];
            } else if (name.equals("itemCount")) {
                itemCount = values[0];
            } else if (name.equals("group")) {
                // Group lines repeat, and each adds one row to groups in file order.
                groupList.addElement(values);
            } else if (name.equals("classTypes")) {
                classTypes = values;
            } else if (name.equals("classFlags")) {
                classFlags = values;
            } else if (name.equals("typeToSprite")) {
                typeToSprite = values;
            } else if (name.equals("flagValues")) {
                flagValues = values;
            } else if (name.equals("spriteIds")) {
                // A spriteIds line needs at least four numbers.
                bubbleSpriteId = values[0];
                portraitSpriteId = values[1];
                effectSpriteId = values[2];
                markerSpriteId = values[3];
            } else if (name.equals("event")) {
                // The codes are widened to int for Input.loadScript.
                int[] codes = new int[values.length];
                for (int j = 0; j < codes.length; j++) {
                    codes[j] = values[j];
                }
                events.addElement(codes);
            }
        }
        groups = new short[groupList.size()][];
        groupList.copyInto(groups);
        eventCodes = new int[events.size()][];
        events.copyInto(eventCodes);
        // Arrays made by an earlier call are kept with their loaded entries. Their size is fixed
        // by the first call.
        if (animations == null) {
            animations = new SpriteData[itemCount];
        }
        glyphFiles = readLines("/bin/glyphs.bin");
        if (glyphs == null) {
            glyphs = new Glyph[glyphFiles.length];
        }
    }

    /** Loads every glyph image that is not loaded yet. */
    public static void loadSprites() {
        for (int i = 0; i < glyphs.length; i++) {
            loadGlyph(i);
        }
    }

    /** Loads glyph {@code index} from its line in glyphs.bin: image name, frame width, frame height. */
    public static void loadGlyph(int index) {
        // A null slot means not loaded yet, so each image is loaded at most once.
        if (glyphs[index] == null) {
            String line = glyphFiles[index];
            // Word 0 is the image name, and the words after it are the frame width and height.
            short[] size = parseShorts(line, 1);
            glyphs[index] = new Glyph(GameUtils.loadImage(line.substring(0, line.indexOf(' '))), size[0], size[1]);
        }
    }

    /** Reads script.bin: "level record : condition bytes : action bytes", one script a line. */
    public static void loadScripts() {
        String[] lines = readLines("/bin/script.bin");
        scriptOwners = new short[lines.length][];
        scriptConditions = new byte[lines.length][];
        scriptActions = new byte[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // Each line needs three ':'-separated parts.
            String[] parts = GameUtils.splitByString(lines[i], ":");
            scriptOwners[i] = parseShorts(parts[0], 0);
            scriptConditions[i] = toBytes(parseShorts(parts[1], 0));
            scriptActions[i] = toBytes(parseShorts(parts[2], 0));
        }
    }

    private static byte[] toBytes(short[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < bytes.length; i++) {
            // The cast keeps the low 8 bits (200 becomes -56), so values must lie in -128..255.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * Reads the actor records of level {@code level} from level.bin, where "@ L1 L2 ..." starts the
     * records those levels share and each following line is one record, and sizes the actor slots.
     */
    public static void loadLevel(int level) {
        String[] lines = readLines("/bin/level.bin");
        Vector records = new Vector();
        boolean mine = false;
        int total = 0;
        for (int i = 0; i < lines.length; i++) {
            // A header decides ownership until the next '@'. Records before the first header
            // belong to no level.
            if (lines[i].charAt(0) == '@') {
                mine = false;
                short[] levels = parseShorts(lines[i], 1);
                for (int j = 0; j < levels.length; j++) {
                    // A level may appear in several headers. Its records from all of them are kept
                    // in file order.
                    mine |= levels[j] == level;
                }
            } else if (mine) {
                short[] record = parseShorts(lines[i], 0);
                records.addElement(record);
                total += record.length;
            }
        }
        actorCount = records.size();
        actorRecords = new short[total];
        recordOffsets = new int[actorCount];
        int offset = 0;
        for (int i = 0; i < actorCount; i++) {
            short[] record = (short[]) records.elementAt(i);
            System.arraycopy(record, 0, actorRecords, offset, record.length);
            // Example: records of 5 and 3 numbers give offsets 0 and 5 in an 8-short array.
            recordOffsets[i] = offset;
            offset += record.length;
        }
        // One slot per record, made anew for each level.
        GameCanvas.actorSlots = new short[actorCount];
        GameCanvas.actorMasks = new long[actorCount];
        messages = GameUtils.splitByString(TextTable.getInstance().get("HINT_MESSAGES"), "|");
    }

    /** The lines of a text resource, without blank lines and lines starting with '#'. */
    public static String[] readLines(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = GameData.class.getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The loop ends at the end of the stream. A missing resource throws inside the try,
            // and the result is then empty.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The whole file is decoded at once, so a UTF-8 character is never split across two
            // buffer reads.
            String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                // The trim also drops the '\r' of CRLF line ends.
                String line = text.substring(start, end).trim();
                if (line.length() > 0 && line.charAt(0) != '#') {
                    lines.addElement(line);
                }
                start = end + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The whole numbers of a line, separated by spaces, from the {@code first}-th on. */
    public static short[] parseShorts(String line, int first) {
        Vector words = new Vector();
        int start = -1;
        for (int i = 0; i <= line.length(); i++) {
            // Spaces and tabs separate words, and a run of them counts as one. The position past
            // the end closes the last word.
            boolean space = i == line.length() || line.charAt(i) == ' ' || line.charAt(i) == '\t';
            if (space && start >= 0) {
                words.addElement(line.substring(start, i));
                start = -1;
            } else if (!space && start < 0) {
                start = i;
            }
        }
        // With fewer words than first, the result is empty.
        short[] values = new short[Math.max(0, words.size() - first)];
        for (int i = 0; i < values.length; i++) {
            // A word that is not a number throws. The cast keeps 16 bits, so 70000 becomes 4464.
            values[i] = (short) Integer.parseInt((String) words.elementAt(first + i));
        }
        return values;
    }
}
