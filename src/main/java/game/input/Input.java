/*
 * Turns a raw held-key bitmask into per-frame press events, taken either from the real keys or
 * from a queued input script. update runs once per frame and sets last_keys to the bits that went
 * down since the previous frame, and isPressed tests that mask. While loadScript has queued steps,
 * update replaces the player's keys with scripted ones, using four string entries per step, and on
 * an empty queue hands control back through reset. keyMask converts device key codes into the same
 * bit values the script uses.
 */
package game.input;

import game.combat.Actor;
import game.GameCanvas;

import java.util.Vector;

public final class Input {
    private static int keys_previous;
    public static int last_keys;
    private static int last_keys2;
    private static int key_repeatDelay;
    private static int delay_time_key;
    public static int keys;
    private static int keys_new;
    public static int hintIndex;
    public static boolean waitingForKey;
    private static int[] moveDelays = new int[6];
    /**
     * Flat queue of decimal strings; each step is key index, state, hold-frame count, then repeat
     * count or 1000.
     */
    private static Vector script = new Vector();
    public static boolean scriptActive;
    public static int[][] actionRect = {{92, 287, 117, 312}, {163, 195, 191, 224}, {163, 195, 191, 224}, {161, 146, 191, 182}};

    /**
     * Clears edge, repeat and held state, so a key reported again afterwards counts as a new
     * press.
     */
    public static void reset() {
        keys_previous = 0;
        last_keys = 0;
        last_keys2 = 0;
        key_repeatDelay = 0;
        delay_time_key = 0;
        keys = 0;
        for (int i = 0; i < 6; i++) {
            moveDelays[i] = 0;
        }
    }

    /**
     * Appends to any steps already queued; update reads four entries per step, so the array is
     * laid out in groups of four.
     */
    public static void loadScript(int[] input) {
        scriptActive = true;
        for (int i = 0; i < input.length; i++) {
            script.addElement(String.valueOf(input[i]));
        }
    }

    public static void update() {
        if (scriptActive) {
            if (script.size() == 0) {
                scriptActive = false;
                Actor.scriptHalted = false;
                reset();
                return;
            } else {
                // Scripted input uses four entries per step; a repeat value of 1000 waits for the player to press the key.
                GameCanvas.dialogShown = false;
                int inputBit2 = Integer.parseInt((String) script.elementAt(2));
                int inputState = Integer.parseInt((String) script.elementAt(1));
                int inputBit3 = Integer.parseInt((String) script.elementAt(3));
                int inputBit = -1;
                // Indices 0 to 9 give the same bits keyMask returns for the digit keys '0' to '9';
                // an index outside 0 to 11 leaves inputBit at -1, which has every bit set.
                switch (Integer.parseInt((String) script.elementAt(0))) {
                    case 0:
                        inputBit = 16;
                        break;
                    case 1:
                        inputBit = 32;
                        break;
                    case 2:
                        inputBit = 1;
                        break;
                    case 3:
                        inputBit = 64;
                        break;
                    case 4:
                        inputBit = 4;
                        break;
                    case 5:
                        inputBit = 16384;
                        break;
                    case 6:
                        inputBit = 8;
                        break;
                    case 7:
                        inputBit = 256;
                        break;
                    case 8:
                        inputBit = 2;
                        break;
                    case 9:
                        inputBit = 512;
                        break;
                    case 10:
                        inputBit = 4096;
                        break;
                    case 11:
                        inputBit = 8192;
                        break;
                }
                int move = inputBit;
                int held = inputBit;
                if (inputBit3 == 1000) {
                    last_keys = 0;
                    // keys is cleared after sampling, and keys_new keeps only bits absent from
                    // keys_previous, so the step advances only on a fresh press of its own key;
                    // meanwhile hintIndex carries the third entry.
                    int pending = keys;
                    keys = 0;
                    keys_new = (keys_previous ^ (-1)) & pending;
                    hintIndex = inputBit2;
                    waitingForKey = true;
                    if ((keys_new & held) != 0) {
                        waitingForKey = false;
                        last_keys = keys_new;
                        script.removeElementAt(3);
                        script.removeElementAt(2);
                        script.removeElementAt(1);
                        script.removeElementAt(0);
                    }
                } else {
                    // State 2 drops the key from keys_previous so it reads as a fresh press this
                    // frame.
                    if (inputState == 2) {
                        keys_previous &= (move ^ (-1));
                    }
                    // The third entry counts hold frames: step {0,0,2,1} holds bit 16 for two
                    // frames with a press edge on the first, then spends one idle frame through
                    // reset while the fourth entry drops from 1 to 0, then is removed with nothing
                    // held. A negative count keeps the step in place.
                    if (inputBit2 == 0) {
                        held &= (move ^ (-1));
                        if (inputBit3 > 0) {
                            reset();
                            inputBit3--;
                            script.removeElementAt(3);
                            script.insertElementAt(String.valueOf(inputBit3), 3);
                            return;
                        }
                        script.removeElementAt(3);
                        script.removeElementAt(2);
                        script.removeElementAt(1);
                        script.removeElementAt(0);
                    } else if (inputBit2 > 0) {
                        inputBit2--;
                        script.removeElementAt(2);
                        script.insertElementAt(String.valueOf(inputBit2), 2);
                    }
                    last_keys = (keys_previous ^ (-1)) & held;
                    keys_previous = held;
                }
            }
        } else {
            // Only keys down now but not last frame survive, e.g. keys_previous 16 and keys 48
            // give last_keys 32.
            last_keys = (keys_previous ^ (-1)) & keys;
            keys_previous = keys;
        }
        // delay_time_key counts updates since the last new press; a second press of the same mask
        // while it is still below 6 (within five updates) is copied into last_keys2 and clears
        // key_repeatDelay, so a third press starts over. Any other press restarts the count. The
        // early returns in the script paths skip this counting.
        delay_time_key++;
        if (last_keys != 0) {
            if (key_repeatDelay != 0 && delay_time_key < 6 && key_repeatDelay == last_keys) {
                last_keys2 = last_keys;
                key_repeatDelay = 0;
                return;
            } else {
                delay_time_key = 0;
                last_keys2 = 0;
                key_repeatDelay = last_keys;
                return;
            }
        }
        if (last_keys2 != 0) {
            last_keys2 = 0;
        }
    }

    /**
     * True only on the update where a bit of key went down, not while it stays held.
     */
    public static boolean isPressed(int key) {
        return (last_keys & key) != 0;
    }

    /**
     * Negative codes are made positive first. Values 48 to 57 are the character codes of '0' to
     * '9', and 35 and 42 those of '#' and '*'; codes 1 to 5 share masks with '2', '8', '4', '6'
     * and '5'. Unknown codes give 0, which isPressed never matches.
     */
    public static int keyMask(int input) {
        if (input < 0) {
            input = -input;
        }
        switch (input) {
            case -1:
                return 32768;
            case 1:
            case 50:
                return 1;
            case 2:
            case 56:
                return 2;
            case 3:
            case 52:
                return 4;
            case 4:
            case 54:
                return 8;
            case 5:
            case 53:
                return 16384;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case 35:
                return 2048;
            case 42:
                return 1024;
            case 48:
                return 16;
            case 49:
                return 32;
            case 51:
                return 64;
            case 55:
                return 256;
            case 57:
                return 512;
            default:
                return 0;
        }
    }
}
