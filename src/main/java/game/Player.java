package game;

import app.data.GameData;
import engine.core.event.EventQueue;
import game.combat.Actor;
import game.core.TextTable;

import java.util.Vector;

/**
 * Script state of the level and the helpers the actors' scripts use.
 */
public final class Player {
    /** Byte widths of the parameters of each script operation. */
    public static byte[][] paramBits = new byte[28][];
    /** Values the conditions of kind 0 compare: money, lives, score, current wave. */
    public static int[] gameValues = new int[4];
    public static short[] scriptVars;
    public static String[] texts;
    /** Per level text: unused, 1 for a speech bubble without text, its bubble line. */
    public static short[][] textInfo;
    public static int[] timers;
    public static int[] states;
    /** Bought upgrades, saved with the progress. */
    public static short[] upgrades = new short[8];
    public static int[] hpBuffer, goldBuffer, scoreBuffer;

    static {
        // Widths are in bytes. Operations without an entry have none, and readParam throws on
        // them. Example: op 6 reads 1 + 1 + 2 + 1 = 5 bytes.
        paramBits[0] = new byte[] {1, 2, 1};
        paramBits[2] = new byte[] {1, 2, 1};
        paramBits[3] = new byte[] {1};
        paramBits[5] = new byte[] {1, 1};
        paramBits[6] = new byte[] {1, 1, 2, 1};
        paramBits[7] = new byte[] {1, 1, 1};
        paramBits[8] = new byte[] {1, 1, 1};
        paramBits[9] = new byte[] {1, 1};
        paramBits[10] = new byte[] {1, 1, 1, 1, 1};
        paramBits[16] = new byte[] {1, 1, 2};
        paramBits[27] = new byte[] {1};
    }

    public static void init() {
        // Variables, timers and states are reset. Upgrades are not, since they belong to the saved
        // progress.
        scriptVars = new short[16];
        timers = new int[8];
        states = new int[8];
    }

    /** Level texts (the dialog of levels 1 and 2, LEVEL_n_TEXT elsewhere), their info from textinfo.bin, fresh script variables. */
    public static void setup(int level) {
        // Levels 0 and 1 use the dialog key. Example: level 0 reads "LEVEL_1_DIALOG", and level 4
        // reads "LEVEL_5_TEXT".
        String key = level < 2 ? "LEVEL_" + (level + 1) + "_DIALOG" : "LEVEL_" + (level + 1) + "_TEXT";
        texts = GameUtils.splitByString(TextTable.getInstance().get(key), "|");
        textInfo = new short[texts.length][3];
        String[] lines = GameData.readLines("/bin/textinfo.bin");
        for (int i = 0; i < lines.length; i++) {
            short[] info = GameData.parseShorts(lines[i], 0);
            if (info[0] == level) {
                // A line holds level, text index and three values, so it needs five numbers. The
                // text index must be below texts.length.
                System.arraycopy(info, 2, textInfo[info[1]], 0, 3);
            }
        }
        init();
        // Clears an event left over from the last level so no trigger takes it.
        EventQueue.event = -1;
    }

    /** Gives the actor the scripts of its level record; others get none. */
    public static void register(Actor actor) {
        Vector found = new Vector();
        for (int i = 0; i < GameData.scriptOwners.length; i++) {
            short[] owner = GameData.scriptOwners[i];
            // An actor with dataIndex below 0 matches nothing and gets empty arrays, not null.
            if (actor.dataIndex >= 0 && owner[0] == GameCanvas.levelIndex && owner[1] == actor.dataIndex) {
                found.addElement(new Integer(i));
            }
        }
        actor.conditions = new byte[found.size()][];
        actor.actions = new byte[found.size()][];
        for (int k = 0; k < found.size(); k++) {
            int i = ((Integer) found.elementAt(k)).intValue();
            // The script arrays are shared with GameData, not copied.
            actor.conditions[k] = GameData.scriptConditions[i];
            actor.actions[k] = GameData.scriptActions[i];
        }
    }

    /** Reads parameter {@code param} of condition {@code op} at the actor's cursor. */
    public static int readParam(Actor actor, int op, int param) {
        // The values are refreshed only when the first parameter of operation 0 is read.
        if (op == 0 && param == 0) {
            gameValues[0] = GameCanvas.money;
            gameValues[1] = GameCanvas.lives;
            gameValues[2] = GameCanvas.score;
            gameValues[3] = GameCanvas.currentWave;
        }
        int width = paramBits[op][param];
        // The cursor advances past each parameter, so they must be read in order.
        int value = GameUtils.readSignedBytes(actor.condition, actor.cursor, width);
        actor.cursor += width;
        return value;
    }

    /** Compares a value: 0 equal, 1 not equal, 2 less, 3 less or equal, 4 greater, 5 greater or equal. */
    public static boolean compare(int value, int operand, int mode) {
        switch (mode) {
            case 0: return value == operand;
            case 1: return value != operand;
            case 2: return value < operand;
            case 3: return value <= operand;
            case 4: return value > operand;
            // Mode 5 and any unknown mode mean greater or equal.
            default: return value >= operand;
        }
    }

    /** Whether event {@code trigger} was fired; takes it, so it holds once. */
    public static boolean checkTrigger(int trigger) {
        if (EventQueue.event != trigger) {
            return false;
        }
        // The event is taken, so a second check on it fails.
        EventQueue.event = -1;
        return true;
    }

    /** The live actor of level record {@code id}. */
    public static Actor findActor(int id) {
        // An id outside the level's records gives null.
        if (id < 0 || id >= GameData.actorCount) {
            return null;
        }
        return GameCanvas.getActor(id);
    }

    public static boolean isTouching(Actor first, Actor second) {
        if (first == null || second == null || first.sprite == null || second.sprite == null) {
            return false;
        }
        // Box kind 1 goes into static buffers shared by every caller.
        first.copyBounds(1, Actor.scratchA);
        second.copyBounds(1, Actor.scratchB);
        return GameUtils.intersects(Actor.scratchA, Actor.scratchB);
    }
}
