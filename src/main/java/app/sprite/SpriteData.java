package app.sprite;

import app.Glyph;
import app.data.GameData;

import java.util.Vector;

/**
 * The frames and actions of one sprite set, read from animation.bin. A set starts with
 * "S id glyph"; then "A x1 y1 x2 y2" adds a body box, "B x1 y1 x2 y2" an attack box,
 * "F a b i dx dy [i dx dy ...]" a frame (body box a, attack box b, then the glyph frames it draws
 * at their offsets) and "Q f d m [f d m ...]" an action (frame, duration in ticks, 1 on the frame
 * on which the action acts).
 */
public final class SpriteData {
    public static Glyph[] glyphs;
    /** Glyphs of the parts that a pose can swap (none in the shipped sets). */
    public static Glyph[] parts;

    public short[] sequenceLengths;
    public short[] actionOffsets;
    /** Per action step: frame | duration << 10, then its mark. */
    public short[] frameTable;
    public byte[] partIndices;
    public short[] poseA;
    public short[] poseB;
    public short[] defaultPose;
    public int partCount;
    public int[] currentParts;
    public int[] baseParts;
    public int[][] partVariants;
    public short[] frameSpriteCount;
    public short[] frameStart;
    /** Per draw: glyph reference << 18 | dx << 9 | dy, transform in bits 28-30. */
    public int[] frameData;
    /** Per glyph reference: glyph << 16 | frame in that glyph. */
    public int[] glyphRefs;

    public final Glyph getGlyph(int index) {
        return glyphs[index];
    }

    /** Loads the sets whose ids are listed into {@code into}, with the glyph images they draw. */
    public static void loadAnimations(String path, int[] ids, SpriteData[] into, Glyph[] glyphs) {
        // The table is shared by every set, and each call replaces it with its own array.
        SpriteData.glyphs = glyphs;
        String[] lines = GameData.readLines(path);
        for (int i = 0; i < lines.length; i++) {
            // Only 'S' lines start a set. The lines of sets not asked for are passed over.
            if (lines[i].charAt(0) != 'S') {
                continue;
            }
            short[] head = GameData.parseShorts(lines[i], 1);
            for (int k = 0; k < ids.length; k++) {
                // Sets are stored by their id, so an id must be below into.length. A set already
                // loaded is kept.
                if (ids[k] == head[0] && into[head[0]] == null) {
                    // The set's glyph image is loaded before its frames are parsed.
                    GameData.loadGlyph(head[1]);
                    into[head[0]] = parse(lines, i + 1, head[1]);
                }
            }
        }
    }

    private static SpriteData parse(String[] lines, int first, int glyph) {
        Vector boxesA = new Vector(), boxesB = new Vector(), frames = new Vector(), actions = new Vector();
        // A set runs to the next 'S' line or the end of the file.
        for (int i = first; i < lines.length && lines[i].charAt(0) != 'S'; i++) {
            char tag = lines[i].charAt(0);
            short[] values = GameData.parseShorts(lines[i], 1);
            (tag == 'A' ? boxesA : tag == 'B' ? boxesB : tag == 'F' ? frames : actions).addElement(values);
        }
        // A set without attack boxes uses its body boxes for both.
        if (boxesB.size() == 0) {
            boxesB = boxesA;
        }
        SpriteData data = new SpriteData();
        data.poseA = flatten(boxesA);
        data.poseB = flatten(boxesB);
        int frameCount = frames.size();
        data.partIndices = new byte[frameCount * 2];
        data.frameSpriteCount = new short[frameCount];
        data.frameStart = new short[frameCount];
        int draws = 0;
        for (int f = 0; f < frameCount; f++) {
            // Each draw takes three numbers after the two box indexes, and leftover numbers are
            // ignored. Example: "F 0 1 3 4 5 7 8 9" gives (8 - 2) / 3 = 2 draws.
            draws += (((short[]) frames.elementAt(f)).length - 2) / 3;
        }
        data.frameData = new int[draws];
        data.glyphRefs = new int[draws];
        int entry = 0;
        for (int f = 0; f < frameCount; f++) {
            short[] frame = (short[]) frames.elementAt(f);
            // Two bytes per frame: its body box, then its attack box.
            data.partIndices[f * 2] = (byte) frame[0];
            data.partIndices[f * 2 + 1] = (byte) frame[1];
            data.frameStart[f] = (short) entry;
            data.frameSpriteCount[f] = (short) ((frame.length - 2) / 3);
            for (int d = 2; d + 2 < frame.length; d += 3) {
                // Example: glyph 3, frame 5 gives 0x30005.
                data.glyphRefs[entry] = glyph << 16 | frame[d];
                // The offsets keep 9 bits, so they range -256..255 (-3 is stored as 509). An entry
                // above 1023 would reach the transform bits.
                data.frameData[entry] = entry << 18 | (frame[d + 1] & 511) << 9 | frame[d + 2] & 511;
                entry++;
            }
        }
        int actionCount = actions.size();
        data.sequenceLengths = new short[actionCount];
        data.actionOffsets = new short[actionCount];
        short[] steps = flatten(actions);
        // Three numbers per step become two shorts. Example: 9 numbers give 3 steps and 6 shorts.
        data.frameTable = new short[steps.length / 3 * 2];
        int offset = 0;
        for (int a = 0; a < actionCount; a++) {
            short[] action = (short[]) actions.elementAt(a);
            data.actionOffsets[a] = (short) offset;
            // The length counts steps, while the offset counts shorts (two per step).
            data.sequenceLengths[a] = (short) (action.length / 3);
            for (int s = 0; s + 2 < action.length; s += 3) {
                // The frame takes the low 10 bits (0-1023). Example: frame 3 with duration 4 gives
                // 3 | 4096 = 4099. A duration above 31 turns the short negative.
                data.frameTable[offset++] = (short) (action[s] | action[s + 1] << 10);
                data.frameTable[offset++] = action[s + 2];
            }
        }
        return data;
    }

    private static short[] flatten(Vector rows) {
        int total = 0;
        for (int i = 0; i < rows.size(); i++) {
            total += ((short[]) rows.elementAt(i)).length;
        }
        short[] all = new short[total];
        int at = 0;
        for (int i = 0; i < rows.size(); i++) {
            short[] row = (short[]) rows.elementAt(i);
            System.arraycopy(row, 0, all, at, row.length);
            at += row.length;
        }
        return all;
    }

    /**
     * The boxes and part data are kept. Only the action and draw tables are dropped.
     */
    public final void release() {
        frameTable = null;
        actionOffsets = null;
        sequenceLengths = null;
        frameData = null;
        glyphRefs = null;
    }
}
