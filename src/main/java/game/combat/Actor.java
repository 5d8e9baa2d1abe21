/*
 * Represents one game object whose settings come from a shared record table, with a fixed-point
 * position, a flag word, an optional sprite, and a small bytecode script engine that can also run
 * dialogs. A caller first uses load (or spawn, which copies a template actor), then activate, then
 * calls runScripts, updateDialog, animate and draw each frame, and finally destroy, which writes
 * low flag bits back to the record. runScripts picks the next script whose condition list holds,
 * round-robin, and then steps through that script's action bytes, possibly pausing across calls.
 * Dialog ops hand text to a speaker actor, which shows a portrait, a speech bubble or a bordered
 * panel. The text in that panel is paged two lines at a time through the static textStart/textEnd
 * pair, which all actors share.
 */
package game.combat;

import app.data.GameData;
import app.ui.BorderBoxes;
import game.Camera;
import game.GameCanvas;
import game.GameFonts;
import game.GameUtils;
import game.Player;
import game.Settings;
import game.input.Input;
import game.core.TextTable;

import javax.microedition.lcdui.Graphics;

/**
 * Several methods touch only the low 30 flag bits, because setFlags, clearFlags and hasFlag all
 * drop the top two bits of their mask.
 */
public class Actor implements GameFonts
{
    /**
     * Null when typeId is -1 or after releaseSprite; copyBounds, isAnimationDone and the bubble
     * placement in loadSprite use it without a null check.
     */
    public app.sprite.Actor sprite;
    /**
     * Negative means not linked to a slot. load refuses to run while this is zero or more, so a
     * fresh instance, where it is 0, needs it set to -1 first.
     */
    public int spawnIndex;
    /**
     * Selects the record in GameData.actorRecords through recordOffsets; when negative, reads fall
     * back to templateIndex and writes are dropped.
     */
    public int dataIndex;
    public int classId;
    public int layer;
    public int templateIndex = -1;
    /**
     * Fixed point with 8 fractional bits: a record value of 100 becomes 25600, and the sprite is
     * drawn at 25600 >> 8 = 100.
     */
    public int posX;
    public int posY;
    public int velocityX;
    public int velocityY;
    public int moveSpeed;
    public int state;
    private int typeId;
    private int frame;
    public static short[] scratchA = new short[4];
    public static short[] scratchB = new short[4];
    /**
     * activate sets this to -1, and unlink refuses while it is zero or more.
     */
    public int targetIndex;
    public int cellX;
    public int cellY;
    /**
     * While set, runScripts skips the condition search and keeps running the loaded action bytes.
     */
    public boolean scriptRunning;
    /**
     * The actor whose script opened this actor's blocking dialog; release clears it together with
     * the flag set alongside it.
     */
    private Actor owner;
    // slots 13 and 14 hold the current and previous state for script conditions
    public int[] registers = new int[20];
    private static int cameraDistance;
    private static int cameraX;
    private static int cameraY;
    private int previousState;
    /**
     * setState resets it; updateDialog phase 0 counts frames with it so a key press is accepted
     * only after 5 frames.
     */
    public int counter;
    /**
     * Grows by 4 per updateDialog call up to 40, when the panel box opens; with the default
     * alignment it is also the portrait's x offset, so the portrait slides in.
     */
    private int textRevealOffset;
    /**
     * Once op 27 sets this, no actor runs action bytes, since every runScripts call checks it
     * before executing.
     */
    public static boolean scriptHalted;
    /**
     * Number of ops already run in the current action list, compared against codeLength, which is
     * read from the list's first byte.
     */
    private int codeCount;
    private int codePos;
    private int codeLength;
    private byte[] code;
    /**
     * Parallel to actions: the script at index i runs actions[i] when conditions[i] holds.
     */
    public byte[][] conditions;
    public byte[][] actions;
    /**
     * Where the next condition search starts, so the scripts take turns.
     */
    private short conditionIndex;
    public short cursor = 0;
    public byte[] condition;
    /**
     * Dialog mode: 0 waits for a key, 1 advances on a timer, and 2 and 3 are only drawn.
     */
    private short phase;
    private short dialogAlign;
    private short portraitIndex;
    private short textIndex;
    public boolean active;
    private int panelId = -1;
    private String dialogText;
    /**
     * Start and end of the visible text page; both are static, so only one dialog page is tracked
     * at a time.
     */
    private static int textStart;
    private static int textEnd;
    /**
     * From Player.textInfo; entry 1 equal to 1 together with empty text marks a bubble-only line,
     * and entry 2 is the one-based bubble action.
     */
    private short[] lineData;
    private int[] panelRect;
    /**
     * The bubble action last created, so the same line does not build its bubble again.
     */
    private int lastLine = -1;
    private static boolean waitingForInput;
    private app.sprite.Actor bubble;
    private app.sprite.Actor portrait;
    /**
     * Frames since the last page turn in phase 1; a page advances once it passes 20.
     */
    private int typeTimer;
    /**
     * Condition op 3 compares against this and sets it back to -1 on a match.
     */
    private static int choiceResult;
    public boolean hpBarVisible;
    int hpBarTimer;
    public static int screenBase;
    /**
     * Used as the line step in drawWrappedText when fontBig is null.
     */
    public static int lineHeight;
    /**
     * setFlags, clearFlags and hasFlag apply masks with the top two bits dropped; destroy copies
     * the bits kept by 0x300000FF into record field 2.
     */
    private int flags;
    
    /**
     * Readies a loaded or spawned actor: it clears motion and target, builds the sprite at the
     * pixel position if needed, reapplies the stored frame, and registers the actor with Player.
     */
    public final void activate() {
        this.velocityX = 0;
        this.velocityY = 0;
        // The sprite is built only once, and typeId -1 means the actor has no graphic.
        if (this.sprite == null && this.typeId != -1) {
            this.sprite = new app.sprite.Actor(GameData.animations[this.typeId], this.posX >> 8, this.posY >> 8);
        }
        this.targetIndex = -1;
        // setFrame also sets the sprite's facing and position, so this must follow the sprite's
        // creation.
        this.setFrame(this.frame);
        Player.register(this);
        this.setFlags(1074266112);
    }
    
    public void onInit() {
    }
    
    /**
     * Only the pixel origin is tested, so a sprite whose origin lies outside Camera.bounds counts
     * as off screen even when part of it would show.
     */
    public final boolean isOnScreen() {
        return GameUtils.containsPoint(Camera.bounds, this.posX >> 8, this.posY >> 8);
    }
    
    /**
     * Rejects -1 with false. Otherwise it stores the state in record field 3 (a no-op without a
     * record), keeps the old state, clears the low 4 sprite flags, and mirrors both states into
     * registers 13 and 14 for condition op 7.
     */
    public final boolean setState(final int state) {
        if (state == -1) {
            return false;
        }
        this.writeData((short)3, state);
        this.previousState = this.state;
        this.state = state;
        if (this.sprite != null) {
            this.sprite.clearFlags(15);
        }
        this.registers[13] = (short)this.state;
        this.registers[14] = (short)this.previousState;
        this.counter = 0;
        switch (state) {
            case 119: {
                // The + binds tighter than <<, so with Camera.targetX 0 this is (0 + 120) << 8 =
                // 30720, the fixed-point form of pixel 120.
                Actor.cameraX = (Camera.targetX + 120 << 8);
                Actor.cameraY = (Camera.targetY + 160 << 8);
                // Keeps an earlier positive distance and defaults to 1280 only when none is set.
                if (Actor.cameraDistance <= 0) {
                    Actor.cameraDistance = 1280;
                }
                break;
            }
            case 124: {
                this.setFlags(1075838976);
                break;
            }
        }
        return true;
    }
    
    /**
     * True only when the current sequence holds the part for this.frame and the frame timer reads
     * 0, so over the ticks of one frame it fires at most on those with a zero timer.
     */
    public final boolean isActionFrame() {
        if (this.sprite == null) {
            return false;
        }
        if (this.sprite.isPartPresent(this.frame, this.sprite.getSequenceIndex()) && this.sprite.getFrameTimer() == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Fills the actor from record dataIndex: field 2 holds the flags, 0 the class, 8 and 9 the
     * pixel position, 4 the speed, 5 the layer, 7 the frame and 3 the state. spawnIndex is
     * assigned last, so a refused load leaves the actor unlinked.
     */
    public final boolean load(final int spawnIndex, final int dataIndex, final boolean force) {
        if (this.spawnIndex >= 0) {
            return false;
        }
        this.dataIndex = dataIndex;
        if (this.dataIndex >= 0) {
            this.flags = this.readShort(2);
            // -2147483646 tests bit value 2, which destroy sets and saves to the record, so a
            // destroyed actor is skipped on reload unless force is true.
            if (!force && this.hasFlag(-2147483646)) {
                return false;
            }
            this.classId = this.readShort(0);
            this.posX = this.readShort(8) << 8;
            this.posY = this.readShort(9) << 8;
            this.moveSpeed = this.readShort(4);
            this.layer = this.readShort(5);
            this.typeId = GameData.typeToSprite[this.classId];
            // In debug mode, prints the class id when this flag is set and the class maps to a
            // sprite whose animation is not loaded.
            if (Settings.debug && this.hasFlag(-2147483640) && this.typeId > 0 && GameData.animations[this.typeId] == null) {
                System.out.println(new StringBuffer().append("m_classID>>=").append(this.classId).append("   标志没点你都不知道啊  我操!!!有木有~").toString());
            }
            this.frame = this.readShort(7);
            this.state = this.readShort(3);
        }
        else {
            // Without a record, no fields are read and the flags get a fixed value.
            this.flags = -2147483636;
        }
        this.spawnIndex = spawnIndex;
        return true;
    }
    
    /**
     * The field is masked to 0..255 and added to the record's offset: with recordOffsets[3] = 40
     * and field 8, actor 3 reads actorRecords[48]. It returns 0 when neither dataIndex nor
     * templateIndex is set.
     */
    public final short readShort(final int field) {
        if (this.dataIndex < 0) {
            if (this.templateIndex < 0) {
                return 0;
            }
            return GameData.actorRecords[(field & 0xFF) + GameData.recordOffsets[this.templateIndex]];
        }
        else {
            return GameData.actorRecords[(field & 0xFF) + GameData.recordOffsets[this.dataIndex]];
        }
    }
    
    /**
     * Every remaining bit must be set: -2147483640 tests bit value 8 and -2147483646 tests bit
     * value 2.
     */
    public final boolean hasFlag(final int mask) {
        final int bits = mask & 0x3FFFFFFF;
        if ((this.flags & bits) == bits) {
            return true;
        }
        return false;
    }
    
    /**
     * The sprite position is updated even when off screen, and an exception while drawing is
     * printed with dataIndex instead of ending the frame.
     */
    public void draw(final Graphics graphics) {
        if (this.sprite == null) {
            return;
        }
        this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
        if (!this.isOnScreen()) {
            return;
        }
        try {
            this.sprite.draw(graphics, null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println(this.dataIndex);
        }
    }
    
    /**
     * Returns false without doing anything while the flag set on a speaker by a blocking dialog is
     * present; otherwise it searches for a script if none is running, runs its ops, and returns
     * true.
     */
    public boolean runScripts() {
        if (this.hasFlag(-2147483616)) {
            return false;
        }
        // A layer of -1 turns off script selection.
        if (this.layer > -1 && !this.scriptRunning) {
            // look for the next script whose conditions all hold
            for (int i = this.conditionIndex; ; ++i) {
                if (i >= this.conditions.length) {
                    this.conditionIndex = 0;
                    break;
                }
                this.condition = this.conditions[i];
                // Byte 0 is skipped, byte 1 is the condition count, and each op byte follows with
                // parameters read through Player.readParam.
                this.cursor = 1;
                boolean satisfied = true;
                int checked = 0;
                // Stops at the first failed condition; a count of 0 leaves satisfied true, so such
                // a script always matches.
                for (int count = this.condition[this.cursor++]; satisfied && checked < count; ++checked) {
                    final byte op = this.condition[this.cursor++];
                    switch (op) {
                        case 0: {
                            final int index = Player.readParam(this, op, 0);
                            satisfied = Player.compare(Player.gameValues[index], Player.readParam(this, op, 1), Player.readParam(this, op, 2));
                            break;
                        }
                        case 2: {
                            final int index = Player.readParam(this, op, 0);
                            satisfied = Player.compare(Player.scriptVars[index], Player.readParam(this, op, 1), Player.readParam(this, op, 2));
                            break;
                        }
                        case 3: {
                            final int index = Player.readParam(this, op, 0);
                            // The text entry is parsed as an integer, and a match consumes the
                            // choice by resetting it to -1. Non-numeric text makes parseInt throw
                            // NumberFormatException.
                            satisfied = (Actor.choiceResult == Integer.parseInt(Player.texts[index].trim()));
                            if (satisfied) {
                                Actor.choiceResult = -1;
                                break;
                            }
                            break;
                        }
                        case 5: {
                            Player.readParam(this, op, 0);
                            final int trigger = Player.readParam(this, op, 1);
                            satisfied = Player.checkTrigger(trigger);
                            if (satisfied) {
                                // Clears input once the trigger fires, so the same press is not
                                // seen again.
                                Input.reset();
                                break;
                            }
                            break;
                        }
                        case 6: {
                            final int actorId = Player.readParam(this, op, 0);
                            final int register = Player.readParam(this, op, 1);
                            final int operand = Player.readParam(this, op, 2);
                            final int mode = Player.readParam(this, op, 3);
                            final Actor target = Player.findActor(actorId);
                            // satisfied is still true at this point, so a missing actor or an
                            // out-of-range register counts as met.
                            if (target == null || target.registers == null || register >= target.registers.length) {
                                break;
                            }
                            satisfied = Player.compare(target.registers[register], operand, mode);
                            break;
                        }
                        case 7: {
                            final int actorId = Player.readParam(this, op, 0);
                            final int expected = Player.readParam(this, op, 1);
                            final int which = Player.readParam(this, op, 2);
                            final Actor target = Player.findActor(actorId);
                            if (target == null) {
                                break;
                            }
                            // which 0 checks the target's current state in register 13, and any
                            // other value checks the previous state in register 14.
                            if (which == 0) {
                                satisfied = (target.registers[13] == expected);
                                break;
                            }
                            satisfied = (target.registers[14] == expected);
                            break;
                        }
                        case 8: {
                            final int firstId = Player.readParam(this, op, 0);
                            final int secondId = Player.readParam(this, op, 1);
                            final int expected = Player.readParam(this, op, 2);
                            final Actor first = Player.findActor(firstId);
                            final Actor second = Player.findActor(secondId);
                            // expected 1 means the two must not be touching and 0 means they must
                            // be; any other value never matches.
                            satisfied = ((!Player.isTouching(first, second) && expected == 1) || (Player.isTouching(first, second) && expected == 0));
                            break;
                        }
                        case 9: {
                            final int index = Player.readParam(this, op, 0);
                            satisfied = (GameData.flagValues[index] == Player.readParam(this, op, 0));
                            break;
                        }
                    }
                }
                if (satisfied) {
                    // The next search starts after this script, wrapping to 0 past the last one.
                    this.conditionIndex = (short)((i + 1) % this.conditions.length);
                    this.scriptRunning = true;
                    this.code = this.actions[i];
                    this.codeCount = 0;
                    this.codePos = 0;
                    // The first action byte is the op count; codePos then points at the first op.
                    this.codeLength = this.code[this.codePos++];
                    break;
                }
            }
            // Runs after every search, so a state change that setState mirrored into these
            // registers is visible to conditions only until this actor's next search.
            this.registers[13] = -1;
            this.registers[14] = -1;
        }
        if (this.scriptRunning && !Actor.scriptHalted) {
            run:
            while (this.codeCount < this.codeLength) {
                ++this.codeCount;
                switch (this.code[this.codePos++]) {
                    case 10: {
                        // readBits advances codePos, so the parameters must be read in this order.
                        final short dialogPhase = (short)this.readBits(10, 0);
                        final short speakerId = (short)this.readBits(10, 1);
                        final short align = (short)this.readBits(10, 2);
                        // Stored one-based: 0 becomes -1, which loadDialog and drawText treat as
                        // no portrait.
                        final short portraitFrame = (short)(this.readBits(10, 3) - 1);
                        final short textId = (short)this.readBits(10, 4);
                        final Actor actor = (speakerId < 0) ? null : Player.findActor(speakerId);
                        // A negative or unknown speaker skips the op, whose parameters are already
                        // consumed.
                        if (actor == null) {
                            continue;
                        }
                        actor.phase = dialogPhase;
                        if (actor.active) {
                            // If the speaker already shows a dialog and the new phase is 1, the
                            // loop ends and the rest of this script is dropped at the lines after
                            // the loop.
                            if (actor.phase == 1) {
                                break run;
                            }
                            // Otherwise the speaker's old panel is removed before the new text
                            // takes over.
                            if (actor.panelId >= 0) {
                                BorderBoxes.removeBox(actor.panelId);
                            }
                        }
                        actor.dialogAlign = align;
                        actor.portraitIndex = portraitFrame;
                        actor.textIndex = textId;
                        actor.active = true;
                        // Phase 0 blocks: returning here keeps scriptRunning and codePos. If the
                        // speaker is this actor, the flag makes runScripts return false until
                        // release clears it.
                        if (actor.phase == 0) {
                            actor.owner = this;
                            actor.setFlags(-2147483616);
                            actor.loadDialog();
                            return true;
                        }
                        // Other phases show the text and let the script carry on.
                        actor.loadDialog();
                        continue;
                    }
                    case 16: {
                        final int variable = this.readBits(16, 0);
                        final int mode = this.readBits(16, 1);
                        final int value = this.readBits(16, 2);
                        // Mode 0 adds to the variable; any other mode assigns the value cut to a
                        // short, so 70000 is stored as 4464.
                        if (mode == 0) {
                            Player.scriptVars[variable] += value;
                            continue;
                        }
                        Player.scriptVars[variable] = (short)value;
                        continue;
                    }
                    case 27: {
                        final int eventIndex = this.readBits(27, 0);
                        // A negative index loads no event but still halts scripts.
                        if (eventIndex >= 0) {
                            Input.loadScript(GameData.eventCodes[eventIndex]);
                            Input.reset();
                        }
                        // This actor's script stays loaded with codePos after the op, and every
                        // actor's action execution stops while the flag is set.
                        Actor.scriptHalted = true;
                        return true;
                    }
                }
            }
            // Reached when every op has run or after break run.
            this.scriptRunning = false;
            this.code = null;
        }
        return true;
    }
    
    /**
     * Phases 0, 1 and 3 show either the bubble alone or the portrait and then the text; phase 2
     * shows only the text. Text appears only when entry 8 of the panel's box equals 1.
     */
    public final void drawText(final Graphics graphics) {
        switch (this.phase) {
            case 0:
            case 1:
            case 3: {
                if (this.isDialogEmpty()) {
                    GameCanvas.drawSprite(graphics, this.bubble);
                    return;
                }
                // With align 1 and a panel width of 200, the portrait goes to targetX + 135,
                // targetY + 264; align 3 places it by its box.
                if (this.portraitIndex >= 0 && this.portrait != null) {
                    this.portrait.startAction(this.portraitIndex);
                    if (this.dialogAlign == 1) {
                        this.portrait.setPosition(Camera.targetX + this.panelRect[3] - 65, 320 + Camera.targetY - 56);
                    }
                    else if (this.dialogAlign == 2) {
                        this.portrait.setPosition(Camera.targetX - 10, 320 + Camera.targetY - 56);
                    }
                    else if (this.dialogAlign == 3) {
                        // placed by its box, so drawn once the box is there
                        if (this.panelId < 0) {
                            return;
                        }
                        this.portrait.setPosition(Camera.targetX + BorderBoxes.boxes[this.panelId][1] - 60, BorderBoxes.boxes[this.panelId][2] - 60);
                    }
                    else {
                        this.portrait.setPosition(Camera.targetX + this.textRevealOffset, 320 + Camera.targetY - 46);
                    }
                    if (this.portrait != null) {
                        this.portrait.setAnchor(8);
                        GameCanvas.drawSprite(graphics, this.portrait);
                    }
                    // Text waits until the reveal reaches 40, the same point at which updateDialog
                    // opens the panel box.
                    if (this.textRevealOffset < 40) {
                        return;
                    }
                }
                if (this.panelId >= 0 && BorderBoxes.boxes[this.panelId][8] == 1) {
                    if (BorderBoxes.boxes[this.panelId][13] == 2) {
                        drawWrappedText(graphics, this.dialogText, 2, Actor.textStart, this.panelRect);
                        break;
                    }
                    drawWrappedText(graphics, this.dialogText, 2, Actor.textStart, this.panelRect);
                    break;
                }
                break;
            }
            case 2: {
                if (this.panelId >= 0 && BorderBoxes.boxes[this.panelId][8] == 1) {
                    drawWrappedText(graphics, this.dialogText, 2, Actor.textStart, this.panelRect);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Draws up to two lines of text from start; the line length is the box width over half a char
     * width plus 1, so width 200 and char width 12 give 200 / 7 = 28 chars. When both lines fill
     * before the end, textEnd is set to the start of the next page.
     */
    private static void drawWrappedText(final Graphics graphics, final String text, final int lines, final int start, final int[] rect) {
        int charsPerLine = 0;
        if (GameCanvas.fontBig != null) {
            charsPerLine = rect[3] / (GameCanvas.fontBig.getCharWidth() / 2 + 1);
        }
        final int x = rect[1];
        int y = rect[2];
        int linesLeft = 2;
        int lineStart = start;
        // Resets the clip to the full 240 by 320 screen, so earlier clipping does not cut the
        // text.
        graphics.setClip(0, 0, 240, 320);
        int lineEnd = lineStart;
        final int length = text.length();
        while (true) {
            if (linesLeft <= 0) {
                // remember where the next page of text begins
                Actor.textEnd = lineStart;
                return;
            }
            if ((lineEnd += charsPerLine) < length) {
                // step back to the last space so words are not split
                while (lineEnd > lineStart && text.charAt(lineEnd) != ' ') {
                    --lineEnd;
                }
                if (lineEnd > lineStart) {
                    ++lineEnd;
                }
                else {
                    // a word wider than the line is cut at the line's end
                    lineEnd = lineStart + charsPerLine;
                }
            }
            else {
                lineEnd = length;
            }
            // Stops once the line is below the screen; lines at y 0 or above the screen are
            // skipped but still consumed.
            if (y > 320) {
                return;
            }
            if (y > 0) {
                int offset = 0;
                for (int i = lineStart; i < lineEnd; ++i) {
                    final char ch = text.charAt(i);
                    // Drawn one char at a time, with each char advanced by its own width.
                    GameCanvas.fontBig.drawString(graphics, String.valueOf(ch), x + offset, y, 20, 16770143, -1, (byte)0);
                    offset += GameCanvas.fontBig.stringWidth(String.valueOf(ch));
                }
            }
            // On the last line textEnd is left at the text length its caller set, which
            // updateDialog reads as the end of the dialog.
            if (lineEnd == length) {
                return;
            }
            if (GameCanvas.fontBig != null) {
                y += GameCanvas.fontBig.getLineHeight();
            }
            else {
                y += Actor.lineHeight;
            }
            lineStart = lineEnd;
            --linesLeft;
        }
    }
    
    /**
     * Actors with a negative typeId have no animation to step.
     */
    public final void animate() {
        if (this.typeId < 0) {
            return;
        }
        if (this.sprite != null) {
            this.sprite.update();
        }
    }
    
    /**
     * Levels 0 and 1 take text from a "|" separated table entry chosen by textIndex, and other
     * levels use Player.texts; the page is reset to cover the whole text.
     */
    private void loadDialog() {
        this.textRevealOffset = 0;
        if (GameCanvas.levelIndex == 0) {
            this.dialogText = GameUtils.splitByString(TextTable.getInstance().get("LEVEL_1_DIALOG"), "|")[this.textIndex];
        }
        else if (GameCanvas.levelIndex == 1) {
            this.dialogText = GameUtils.splitByString(TextTable.getInstance().get("LEVEL_2_DIALOG"), "|")[this.textIndex];
        }
        else {
            this.dialogText = Player.texts[this.textIndex];
        }
        this.lineData = Player.textInfo[this.textIndex];
        Actor.textStart = 0;
        Actor.textEnd = this.dialogText.length();
        if (this.portraitIndex >= 0) {
            this.loadSprite(1);
        }
        // For a bubble-only line, a bubble is built only when no other line is waiting for input
        // and this line differs from the last one shown.
        if (this.isDialogEmpty()) {
            final int line = this.lineData[2] - 1;
            if (!Actor.waitingForInput && this.lastLine != line) {
                this.lastLine = line;
                this.loadSprite(0);
                Actor.waitingForInput = true;
            }
        }
    }
    
    /**
     * Returns true when the dialog is finished. Phase 0 reveals the portrait, opens the box, then
     * turns pages on a key press; phase 1 turns pages on a timer; phases 2 and 3 never finish
     * here.
     */
    public final boolean updateDialog() {
        switch (this.phase) {
            case 0: {
                if (this.isDialogEmpty()) {
                    // A key press ends a bubble-only line by dropping the bubble, and the dialog
                    // counts as done once the bubble is null.
                    if (Input.isPressed(16384)) {
                        Actor.waitingForInput = false;
                        this.bubble = null;
                    }
                    return this.bubble == null;
                }
                if (this.textRevealOffset < 40) {
                    // Takes 10 calls at 4 per call to reach 40.
                    this.textRevealOffset += 4;
                    if (this.textRevealOffset >= 40) {
                        // Entries 1 to 4 are passed to addBox; panelRect keeps the box position
                        // with width 200 and a text height of 30.
                        final int[] box = { 0, 40, 220, 200, 50 };
                        this.panelId = BorderBoxes.addBox(1, box[1], box[2], box[3], box[4], 5, BorderBoxes.tag, true, 2);
                        this.panelRect = new int[] { 0, BorderBoxes.boxes[this.panelId][1], BorderBoxes.boxes[this.panelId][2], box[3], 30 };
                        // Moves the box to the camera-relative position.
                        BorderBoxes.moveBox(this.panelId, Camera.targetX + this.panelRect[1], Camera.targetY + this.panelRect[2]);
                    }
                    return false;
                }
                ++this.counter;
                if (BorderBoxes.boxes[this.panelId][8] == 1 && this.counter >= 5 && Input.isPressed(16384)) {
                    Actor.waitingForInput = false;
                    // textEnd equal to the length means the last page is showing, so the box is
                    // removed and the dialog ends.
                    if (Actor.textEnd == this.dialogText.length()) {
                        this.counter = 0;
                        BorderBoxes.removeBox(this.panelId);
                        return true;
                    }
                    // The next page starts where the last one ended; textEnd is reset so
                    // drawWrappedText can shorten it again.
                    Actor.textStart = Actor.textEnd;
                    Actor.textEnd = this.dialogText.length();
                    // Clears input so the page-turn press is not reused elsewhere.
                    Input.reset();
                    break;
                }
                break;
            }
            case 1: {
                if (this.isDialogEmpty()) {
                    return this.bubble == null;
                }
                ++this.typeTimer;
                // Turns a page every 21 frames, without input, once the box is ready.
                if (BorderBoxes.boxes[this.panelId][8] == 1 && this.typeTimer > 20) {
                    Actor.waitingForInput = false;
                    this.typeTimer = 0;
                    if (Actor.textEnd == this.dialogText.length()) {
                        BorderBoxes.removeBox(this.panelId);
                        return true;
                    }
                    Actor.textStart = Actor.textEnd;
                    Actor.textEnd = this.dialogText.length();
                    break;
                }
                break;
            }
        }
        return false;
    }
    
    /**
     * True for a bubble-only line: lineData is non-empty, entry 1 is 1 and the text is empty.
     */
    private boolean isDialogEmpty() {
        return this.lineData.length > 0 && this.lineData[1] == 1 && this.dialogText.length() <= 0;
    }
    
    /**
     * Kind 0 asks for the bubble and kind 1 for the portrait; a sprite is built only when the id
     * matches one of those two and that field is still null.
     */
    private void loadSprite(final int kind) {
        short spriteId = -1;
        switch (kind) {
            case 0: {
                spriteId = GameData.bubbleSpriteId;
                break;
            }
            case 1: {
                spriteId = GameData.portraitSpriteId;
                break;
            }
            case 2: {
                spriteId = GameData.effectSpriteId;
                break;
            }
            case 3: {
                spriteId = GameData.markerSpriteId;
                break;
            }
            case 4: {
                spriteId = -1;
                break;
            }
            case 5: {
                spriteId = -1;
                break;
            }
        }
        if (this.bubble == null && spriteId == GameData.bubbleSpriteId) {
            // Centres the bubble over the pose box and 20 pixels above its top: with a pixel x of
            // 100 and poses 0 and 2 of -10 and 10, x is 100.
            final int bubbleX = (this.posX >> 8) + (this.sprite.poses[0] + this.sprite.poses[2]) / 2;
            final int bubbleY = (this.posY >> 8) + this.sprite.poses[1] - 20;
            this.bubble = new app.sprite.Actor(GameData.animations[spriteId], bubbleX, bubbleY, this.lastLine);
        }
        else if (this.portrait == null && spriteId == GameData.portraitSpriteId) {
            this.portrait = new app.sprite.Actor(GameData.animations[spriteId]);
        }
    }
    
    /**
     * Ends the dialog; clearing the owner flag lets this actor's runScripts resume, but the bubble
     * is kept.
     */
    public final void release() {
        this.active = false;
        this.panelId = -1;
        if (this.owner != null) {
            this.owner = null;
            this.clearFlags(-2147483616);
        }
        this.dialogText = null;
        this.lineData = null;
        this.panelRect = null;
        this.portrait = null;
    }
    
    /**
     * Reads a signed value whose byte width comes from Player.paramBits for this op and parameter,
     * then moves codePos past it.
     */
    private int readBits(final int op, final int param) {
        final byte width = Player.paramBits[op][param];
        final int value = GameUtils.readSignedBytes(this.code, this.codePos, width);
        this.codePos += width;
        return value;
    }
    
    public final void releaseSprite() {
        if (this.sprite != null) {
            this.sprite.reset();
            this.sprite = null;
        }
    }
    
    /**
     * Unlinks only when linked, with no target and none of the flag bits set; afterwards load can
     * run again.
     */
    public final boolean unlink() {
        if (this.spawnIndex < 0) {
            return false;
        }
        if (this.targetIndex >= 0) {
            return false;
        }
        if (this.hasFlag(-2147483136)) {
            return false;
        }
        this.spawnIndex = -1;
        return true;
    }
    
    /**
     * Does nothing without a record; the field is masked to 0..255 like in readShort.
     */
    private void writeData(final short field, final int value) {
        if (this.dataIndex < 0) {
            return;
        }
        if (this.dataIndex >= 0) {
            GameData.actorRecords[(field & 0xFF) + GameData.recordOffsets[this.dataIndex]] = (short)value;
        }
    }
    
    /**
     * Masks written as negative ints change only the low 30 bits.
     */
    public final void setFlags(final int mask) {
        this.flags |= (mask & 0x3FFFFFFF);
    }
    
    public final void clearFlags(final int mask) {
        this.flags &= ~(mask & 0x3FFFFFFF);
    }
    
    /**
     * Claims a slot and copies position, speed, class, frame and layer from the template actor of
     * actorType; an x or y of -1 takes the template's value. Without a template it frees the slot
     * and returns null.
     */
    public static Actor spawn(final int actorType, final int x, final int y, final boolean flag) {
        GameCanvas.setPendingClass(actorType);
        final Actor actor;
        if ((actor = GameCanvas.activateActor(-1, true)) == null) {
            return null;
        }
        if (GameCanvas.actorSlots[actorType] != -1) {
            final Actor template = GameCanvas.actors[GameCanvas.actorSlots[actorType]];
            if (x == -1) {
                actor.posX = template.posX;
            }
            else {
                actor.posX = x;
            }
            if (y == -1) {
                actor.posY = template.posY;
            }
            else {
                actor.posY = y;
            }
            actor.moveSpeed = template.moveSpeed;
            actor.classId = template.classId;
            actor.frame = template.frame;
            actor.layer = template.layer;
            // A negative class gives typeId -1, so activate builds no sprite.
            actor.typeId = ((actor.classId < 0) ? -1 : GameData.typeToSprite[actor.classId]);
            actor.setDirection(1);
            actor.activate();
            actor.templateIndex = actorType;
            if (actor.frame != -1) {
                actor.setFrame(actor.frame);
            }
            actor.setFlags(-2147483640);
            actor.setFlags(-2147483644);
            return actor;
        }
        actor.destroy(false);
        return null;
    }
    
    public static Actor getActor(final int actorType) {
        if (GameCanvas.actorSlots[actorType] >= 0) {
            return GameCanvas.actors[GameCanvas.actorSlots[actorType]];
        }
        return null;
    }
    
    /**
     * The frame is stored even without a sprite, so activate can apply it later; the facing comes
     * from the direction flag.
     */
    public final void setFrame(final int frame) {
        this.frame = frame;
        if (this.sprite == null) {
            return;
        }
        this.sprite.setFacing(this.hasFlag(-2147483647) ? -1 : 1);
        this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
        this.sprite.startAction(frame);
        this.setFlags(1077936128);
    }
    
    /**
     * Does nothing when unlinked. Otherwise it marks the actor destroyed, saves the bits kept by
     * 0x300000FF to record field 2 so load can skip it later, and frees its slot.
     */
    public final void destroy(final boolean flag) {
        if (this.spawnIndex < 0) {
            return;
        }
        this.setFlags(-2147483392);
        this.clearFlags(-2147483136);
        this.setFlags(-2147483646);
        this.velocityX = 0;
        if (this.dataIndex >= 0) {
            this.writeData((short)2, this.flags & 0x300000FF);
        }
        final int spawnIndex = this.spawnIndex;
        // Captured before deactivateActor runs; if the draw cursor sits on this slot it moves to
        // this next slot, so drawing continues down the list.
        final int next = GameCanvas.actorNext[spawnIndex];
        if (GameCanvas.deactivateActor(this.spawnIndex) != null) {
            this.releaseSprite();
            if (GameCanvas.drawCursor == spawnIndex) {
                GameCanvas.drawCursor = next;
            }
        }
        this.writeData((short)2, this.flags & 0x300000FF);
    }
    
    /**
     * Negative faces left, positive faces right, and 0 leaves the facing unchanged.
     */
    public final void setDirection(final int direction) {
        if (direction < 0) {
            this.setFlags(-2147483647);
            if (this.sprite != null) {
                this.sprite.setFacing(-1);
            }
        }
        else if (direction > 0) {
            this.clearFlags(-2147483647);
            if (this.sprite != null) {
                this.sprite.setFacing(1);
            }
        }
    }
    
    /**
     * True if any bit of the mask is set in the class's flags.
     */
    public final boolean hasClassFlag(final int mask) {
        if ((GameData.classFlags[this.classId] & mask) != 0x0) {
            return true;
        }
        return false;
    }
    
    public final boolean isAnimationDone() {
        return this.sprite.hasFlags(4);
    }
    
    /**
     * Kind 1 copies pose values 0 to 3 and any other kind copies values 4 to 7, then shifts them
     * to the pixel position; out needs room for 4 values.
     */
    public final void copyBounds(final int kind, final short[] out) {
        final int offset = (kind == 1) ? 0 : 4;
        System.arraycopy(this.sprite.poses, offset, out, 0, 4);
        GameUtils.moveRect(out, this.posX >> 8, this.posY >> 8);
    }
    
    public void onPaint(final Graphics graphics) {
    }
    
    public void onEvent(final int event, final boolean value) {
    }
    
    static {
        // One pixel is added to the font height as the fallback line step.
        Actor.screenBase = GameFonts.FONT_HEIGHT;
        Actor.lineHeight = Actor.screenBase + 1;
    }
}
