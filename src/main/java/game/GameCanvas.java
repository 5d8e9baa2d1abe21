/*
 * Runs the game's main loop on a canvas. Its own thread requests a repaint, then waits until 70 ms
 * have passed. Each paint updates and draws the Screen that setScreen last installed, and the
 * canvas itself acts as the gameplay screen (id 4). Level actors live in a fixed pool of 200
 * shells, linked by index arrays into a free list and an active list. updateActors activates the
 * records whose bounds meet the camera and releases the rest, and drawActors sorts the active ones
 * by layer and Y. Touch and key events feed Input and the Selector to build, upgrade and sell
 * towers from a shop bar, and saveState and loadState write and read the shared static state in
 * one fixed order.
 */
package game;

import app.data.GameData;
import engine.core.event.EventQueue;
import app.Glyph;
import app.sprite.SpriteData;
import app.sprite.Sprite;
import app.tiles.TileMap;
import app.tiles.TileRenderer;
import app.ui.BorderBoxes;
import engine.core.hud.HudImages;
import app.sound.SoundPlayer;
import app.ui.text.TextFont;

import game.combat.Actor;
import game.combat.CoinPopup;
import game.combat.Enemy;
import game.combat.Projectile;
import game.combat.Tower;
import game.core.GameMap;
import game.core.TextTable;
import game.input.Input;
import game.screen.AboutScreen;
import game.screen.DifficultyScreen;
import game.screen.HelpScreen;
import game.screen.LanguageScreen;
import game.screen.LevelSelectScreen;
import game.screen.LoadingScreen;
import game.screen.MainMenuScreen;
import game.screen.MenuScreen;
import game.screen.OptionScreen;
import game.screen.ResultScreen;
import game.screen.ResultScreen2;
import game.screen.Screen;
import game.screen.SplashScreen;
import game.screen.StoryScreen;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main MIDP canvas. Drives the repaint loop, switches between the screens under
 * game.screen.* and itself acts as the gameplay screen.
 */
public final class GameCanvas extends Canvas implements Screen, Runnable {
    // ── State flags ──
    public static TextFont fontNormal, fontBig, fontSmall;
    public static boolean running;          // main loop alive
    public static boolean dialogShown;      // true while an actor's dialog is up
    public static int levelIndex;           // 0-based index of level currently being played
    /**
     * Money, lives, score and wave counters for the level in play; initLevelState sets them from
     * the difficulty and the level's config line.
     */
    public static int money, lives, waveCount, score, currentWave;
    /**
     * infiniteMode 1 makes the HUD show the infinite image in place of the wave total; difficulty
     * picks which pair of start stats is used.
     */
    public static byte infiniteMode, difficulty;
    public static boolean unusedFlag;

    // ── Screen instances ──
    public static GameCanvas instance;
    /**
     * Id last passed to setScreen; ids with no case there, such as 4, leave the canvas itself as
     * the current screen, and the canvas's own methods branch on this id.
     */
    private static int screenId;
    /**
     * Screen whose update, draw and onPointer are called by paint and the pointer handlers; null
     * only while setScreen is switching.
     */
    private static Screen currentScreen;

    /**
     * Set by hideNotify and cleared only in keyPressed; while true, paint shows nothing but the
     * pause text.
     */
    private static boolean paused = false;
    /**
     * Class id for the next activateActor call with a negative record index; set by
     * setPendingClass and put back to -1 once used.
     */
    private static int pendingClassId = -1;

    // ── Array fields ──
    /** HP bar frames cut from the upper and lower halves of the hp sheet. */
    public static Image[] hudImages;
    /**
     * Size of one HP bar frame: the full sheet width and half its height.
     */
    public static int hpImageWidth, hpImageHeight;
    /**
     * Next links for the 200 actor shells; the one array serves both the active list starting at
     * actorHead and the free list starting at freeHead, with -1 ending each.
     */
    public static int[] actorNext;
    /**
     * Previous links matching actorNext, -1 at the head of either list.
     */
    private static int[] actorPrev;
    public static int actorHead;
    /**
     * First free shell, or -1 when all 200 are in use.
     */
    private static int freeHead;
    /**
     * Per-shell link of the draw order list that drawActors rebuilds each frame.
     */
    private static int[] drawNext;
    /**
     * Shared walk cursor: drawActors steps it through the sorted list, and updateActors stores the
     * next active shell in it before running an actor's scripts.
     */
    public static int drawCursor;
    /** Live actor slot for each level actor record, -1 while inactive. */
    public static short[] actorSlots;
    /** Per level actor record: bitmask of the tile cells its bounds touch. */
    public static long[] actorMasks;
    /**
     * Shell objects indexed by slot; activateActor may swap in an Enemy or Tower, and deactivated
     * shells stay in place for reuse.
     */
    public static Actor[] actors = new Actor[200];
    public static int[] auxData;
    public static byte stage;
    /** Sprite sets the loading level uses. */
    public static int[] visibleIds;
    /** Set when an enemy reaches the base; the base plays its hit animation. */
    public static boolean baseHit;

    // ── Configuration ──
    private static String configText;
    /**
     * Text of the config line for levelIndex, set by readConfigLine; its '|' separators give the
     * wave count.
     */
    public static String levelConfig;

    /** Passed to the tile renderer when the actors are reset. */
    private static boolean forceRedraw;

    // ── Graphic fields ──
    public static Image gameUi;
    private static Image infiniteImage;
    private static Image uiBackImage;
    /**
     * uiback rotated 180 degrees, drawn anchored to the bottom edge as the lower HUD strip.
     */
    private static Image uiBackFlipped;
    public static Image scoreImage, waveImage, menuButtonImage;
    /** Main menu banner in the chosen language. */
    public static Image bottomImage;
    private static Image moneyImage;
    /**
     * Eleven equal-width cells cut from waveNum; here only the width of cell 0 is read, to space
     * the wave counter.
     */
    private static Image[] waveDigits;

    // ── Sub-sprites ──
    private static app.sprite.Actor footerSprite;

    // ── Item menu ──
    public static app.sprite.Actor[] shopButtons;
    /**
     * Shop state: selected item, item count, how many items the current money covers, and the
     * bar's X offset, which both drawing and the touch rectangles use.
     */
    public static int selectedShop, shopCount, affordableCount, shopOffsetX;
    /**
     * Touch X and camera X captured on pointer press, so a drag moves the camera by the finger's
     * total travel since the press rather than step by step.
     */
    private int dragStartX;
    private int dragCameraX;
    /**
     * Touch rectangles for the shop buttons, built on the first press after releaseResources
     * clears them: left, top, right, bottom, item index.
     */
    private static int[][] buttonRects;

    private static app.sprite.Actor extraSprite;

    // ── Static initialiser ──
    static {
        // The three link arrays are sized to the 200-entry actor pool and must exist before
        // resetActors runs.
        actorNext = new int[200];
        actorPrev = new int[200];
        drawNext = new int[200];
        TileRenderer.init();
        forceRedraw = true;
    }

    public GameCanvas() {
        // The splash screen is installed before the loop thread starts, so the first repaint
        // already has a current screen.
        setFullScreenMode(true);
        instance = this;
        running = true;
        SplashScreen.showLogo = true;
        setScreen(0);
        new Thread(this).start();
    }

    // ── Resource loading ──
    public static void loadResources() {
        // Each of these images is loaded only while still null, so repeated calls keep the earlier
        // ones; the hp sheet and fonts below are loaded again on every call.
        if (gameUi == null) gameUi = GameUtils.loadImage("gameUI");
        if (infiniteImage == null) infiniteImage = GameUtils.loadImage("wuxian");
        if (moneyImage == null) moneyImage = GameUtils.loadImage("s");
        if (uiBackImage == null) {
            uiBackImage = GameUtils.loadImage("uiback");
            uiBackFlipped = Image.createImage(uiBackImage, 0, 0, uiBackImage.getWidth(), uiBackImage.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT180);
        }
        if (waveDigits == null) {
            // The waveNum strip holds 11 equal cells; a 110-pixel-wide strip, for example, gives
            // cells 10 pixels wide starting at x 0, 10, and so on up to 100.
            waveDigits = new Image[11];
            Image numImg = GameUtils.loadImage("waveNum");
            int digitWidth = numImg.getWidth() / 11, digitHeight = numImg.getHeight();
            for (int i = 0; i < 11; i++)
                waveDigits[i] = Image.createImage(numImg, i * digitWidth, 0, digitWidth, digitHeight, 0);
        }

        Image hpSheet = GameUtils.loadImage("hp");
        hpImageWidth = hpSheet.getWidth();
        hpImageHeight = hpSheet.getHeight() / 2;
        hudImages = new Image[2];
        // The top half of the hp sheet becomes frame 0 and the bottom half frame 1.
        hudImages[0] = Image.createImage(hpSheet, 0, 0, hpImageWidth, hpImageHeight, 0);
        hudImages[1] = Image.createImage(hpSheet, 0, hpImageHeight, hpImageWidth, hpImageHeight, 0);

        fontNormal = new TextFont("/bin/font.bin");
        fontBig    = new TextFont("/bin/fontbig.bin");
        fontSmall  = new TextFont("/bin/fontsmall.bin");
        // Actor text metrics come from the normal font, with one extra pixel between lines.
        Actor.screenBase = fontNormal.getBaseline();
        Actor.lineHeight = Actor.screenBase + 1;
        // Game data, sprites and scripts load before level 0 and the config, and the tile renderer
        // is initialised again once the level data is in place.
        GameData.load();
        HudImages.load();
        HudImages.loadHud();
        Player.init();
        GameData.loadSprites();
        GameData.loadScripts();
        GameData.loadLevel(0);
        loadGameConfig();
        TileRenderer.init();
        CoinPopup.loadImages();
        GameUtils.loadNumberImages();
        BorderBoxes.loadImages();
    }

    /** Steps the sprite animation, draws its current frame and returns true once the sprite reports flag 4. */
    public static boolean drawSprite(Graphics g, app.sprite.Actor sp) {
        if (sp == null) return false;
        sp.update();
        sp.draw(g, null);
        return sp.hasFlags(4);
    }

    public static void releaseResources(boolean full) {
        // Drops per-level data so another level can load. The glyph array is handed to SpriteData
        // before the level tables are cleared. With full set, it also releases every animation and
        // glyph, the tile cache and the sprite pool, then requests garbage collection.
        Glyph[] savedGlyphs = GameData.glyphs;
        SpriteData.glyphs = savedGlyphs;
        GameData.actorRecords = null;
        GameData.recordOffsets = null;
        actorSlots = null;
        actorMasks = null;
        // The tile map is released only when the renderer has a map attached.
        if (TileRenderer.getInstance().map != null)
            TileMap.getInstance().release(full);

        if (full) {
            for (int i = 0; i < GameData.itemCount; i++) {
                if (GameData.animations[i] != null) {
                    GameData.animations[i].release();
                    GameData.animations[i] = null;
                    System.out.println("DEBUG >>\ufffd?ealse animation[" + i + "].");
                }
            }
            for (int i = 0; i < GameData.glyphs.length; i++) {
                if (GameData.glyphs[i] != null) {
                    GameData.glyphs[i].release();
                    GameData.glyphs[i] = null;
                }
            }
            TileMap.cache = null;
        }

        GameData.mapLayer0 = GameData.mapLayer1 = null;
        GameData.mapLayer2 = GameData.mapLayer3 = null;

        Player.hpBuffer = null;
        Player.goldBuffer = null;
        Player.scoreBuffer = null;

        // Resets map, selector and projectiles and drops the HUD sprites and shop rectangles,
        // which drawHud and onPointer rebuild on demand; Enemy.levelDone is cleared as well.
        GameMap.getInstance().clear();
        Selector.getInstance().reset();
        footerSprite = null;
        shopButtons = null;
        buttonRects = null;
        extraSprite = null;
        Projectile.clear();
        Enemy.levelDone = false;

        if (full) {
            for (int i = 0; i < Sprite.pool.length; i++)
                Sprite.pool[i] = null;
            System.gc();
        }
    }

    // ── Stage initialisation ──
    public static void updateStage() {
        // Stage 0 starts the level fresh with start money and lives. Stage 1 rebuilds the same
        // level and then overwrites its state from the save. Stage 2 only returns to the gameplay
        // screen.
        switch (stage) {
        case 0:
            GameMap.getInstance().init();
            // readConfigLine must come before initLevelState, which counts the waves in
            // levelConfig.
            readConfigLine();
            resetActors();
            updateActors();
            initLevelState();
            setScreen(4);
            Selector.getInstance().enterSelectMode();
            for (int i = 0; i < Player.timers.length; ++i)
                if (Player.states[i] == 2) Player.timers[i] = 0;
            break;
        case 1:
            GameMap.getInstance().init();
            readConfigLine();
            resetActors();
            updateActors();
            // The save is applied only after the actors in the camera view exist, and projectiles
            // are cleared after it.
            SaveManager.loadLevel();
            Projectile.clear();
            setScreen(4);
            Selector.getInstance().enterSelectMode();
            for (int i = 0; i < Player.timers.length; ++i)
                if (Player.states[i] == 2) Player.timers[i] = 0;
            break;
        case 2:
            setScreen(4);
            break;
        default:
            break;
        }
        // After any stage, event 2 is fired, timers in state 2 are zeroed and held input is
        // cleared, so no key carries over into play.
        EventQueue.fire((short) 2, (byte) 0);
        for (int i = 0; i < Player.timers.length; ++i)
            if (Player.states[i] == 2) Player.timers[i] = 0;
        Input.reset();
    }

    // ── Configuration ──

    private static void loadGameConfig() {
        // Reads the whole resource into memory in 1 KB chunks and decodes it with the platform's
        // default encoding. The read loop stops when read returns 0 or -1. On any error the stack
        // trace is printed and configText keeps its previous value.
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(GameCanvas.class.getResourceAsStream("/gameConfig.bin"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            for (int n; (n = dis.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            configText= new String(bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public static void readConfigLine()
    {
        // Extracts line levelIndex (0-based) of configText: the text between the levelIndex-th
        // newline and the next one, taken only if a newline ends it. For example, with text a|b,
        // newline, c|d|e, newline and levelIndex 1, the first newline is at index 3, so s is 4,
        // the next newline is at 9, and levelConfig becomes c|d|e.
        int cur=0;
        int s=0;
        int e=0;
        if(GameCanvas.levelIndex>0)
        {
            while(cur<GameCanvas.levelIndex)
            {
                for(int i=0;i<configText.length();i++)
                {
                    char a=configText.charAt(i);
                    if(a=='\n')
                    {
                        // cur counts the newlines seen, and the method returns as soon as the
                        // wanted line's closing newline is found.
                        cur++;
                        if(cur==GameCanvas.levelIndex)
                        {
                            s=i+1;
                            for(int j=s;j<configText.length();j++)
                            {
                                char b=configText.charAt(j);
                                if(b=='\n')
                                {
                                    e=j;
                                    GameCanvas.levelConfig=configText.substring(s, e);
                                    return;	
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Level 0 is the text before the first newline.
            for(int i=0;i<configText.length();i++)
            {
                char a=configText.charAt(i);
                if(a=='\n')
                {
                    e=i;
                    GameCanvas.levelConfig=configText.substring(s, e);
                    return;
                }
            }
        }
    }
    /**
     * Sets the run's starting values; must follow readConfigLine because the wave total comes from
     * levelConfig.
     */
    public static void initLevelState() {
        // Starting money and lives are stored as pairs per difficulty.
        GameCanvas.money = Tower.startStats[difficulty << 1];
        // For example, difficulty 2 reads money from startStats[4] and lives from startStats[5].
        GameCanvas.lives = Tower.startStats[(difficulty << 1) + 1];
        GameCanvas.score = 0;
        // Waves are one more than the separators: c|d|e has two '|' and gives a waveCount of 3.
        int w = 1;
        for (int i = 0; i < GameCanvas.levelConfig.length(); i++) {
            char a = GameCanvas.levelConfig.charAt(i);
            if (a == '|')
                w++;
        }
        GameCanvas.waveCount = w;
        GameCanvas.currentWave = 0;
        Enemy.hpAddPercentOld = 0;
    }
    // ── Actor slot management ──

    public static void resetActors() {
    // Puts every shell back on the free list and rebuilds the per-record slot and cell-mask
    // tables, then snaps the renderer to the camera; old sprites are reset and dropped first, so
    // no fresh shell keeps one.
    for(int i=0;i<actors.length;i++)
    {
        if(actors[i]!=null&&actors[i].sprite!=null){actors[i].sprite.reset();actors[i].sprite=null;}
        actors[i]=new Actor();
    }
    // Chains shells 0 to 199 in order, so the first activation gets slot 0; actorHead -1 leaves
    // the active list empty.
    for(int i=0;i<200;i++)
    {
            actorNext[i]=(short)(i + 1); actorPrev[i]= (short) (i - 1); actors[i].spawnIndex= -1;
    }
    actorPrev[0]= -1;
    actorNext[199]= -1;
actorHead= -1;
    
    freeHead= 0;
// Each record starts with no slot, and its cell mask is computed once from its fixed bounds, which
// needs the tile map's size to be set already.
for(int i=0;i< GameData.actorCount;i++)
{
actorSlots[i]= (short) -1;
                copyActorBounds(i, Actor.scratchA);
                actorMasks[i] = computeVisibleMask(Actor.scratchA);
        }    
    // The camera flags are cleared and forceRedraw is passed, so the renderer redraws the whole
    // view at the camera target.
    Camera.centered=false;
    Camera.following=false;
    forceRedraw = true;
    Input.reset();
    TileRenderer.getInstance().updateView(Camera.targetX, Camera.targetY, forceRedraw);
    }

    public static void setScreen(int id) {
        // onExit runs on the old screen before the switch and onEnter on the new one after
        // currentScreen is set. Ids 0 and 16 build a new screen each time, the other listed ids
        // reuse singletons, and any id without a case, such as 4, installs the canvas itself.
        if (currentScreen != null) {
            currentScreen.onExit();
            currentScreen = null;
        }
        screenId = id;
        Screen next;
        // The id is cast to byte, so only its low 8 bits choose the case.
        switch ((byte) id) {
            case 0:  next = new SplashScreen(); break;
            case 2:  next = MainMenuScreen.getInstance(); break;
            case 3:  next = LoadingScreen.getInstance(); break;
            case 5:  next = ResultScreen.getInstance(); break;
            case 6:  next = ResultScreen2.getInstance(); break;
            case 7:  next = MenuScreen.getInstance(); break;
            case 9:  next = OptionScreen.getInstance(); break;
            case 10: next = HelpScreen.getInstance(); break;
            case 12: next = LevelSelectScreen.getInstance(); break;
            case 13: next = DifficultyScreen.getInstance(); break;
            case 14: next = AboutScreen.getInstance(); break;
            case 16: next = new StoryScreen(); break;
            case 17: next = LanguageScreen.getInstance(); break;
            default: next = instance; break;
        }
        currentScreen = next;
        if (next == null) System.out.println("current screen is null, plz check ScreenFactory Class");
        if (currentScreen != null) currentScreen.onEnter();
    }

    /**
     * Returns the live Actor for level actor record {@code idx},
     * activating it first if it has no slot yet.
     */
    public static Actor getActor(int idx) {
        // Activation here passes forceActivate true, so records flagged as force-only also come to
        // life.
        if (actorSlots[idx] < 0) {
            Actor obj = activateActor(idx, true);
            obj.activate();
        }
        return actors[actorSlots[idx]];
    }

    /**
     * Takes the first free actor shell, creates the actor class for the record's type
     * and moves the shell to the head of the active list.
     */
    public static Actor activateActor(int idx, boolean forceActivate) {
        // A negative idx asks for a shell with no level record, whose class comes from
        // pendingClassId.
        Settings.check(freeHead >= 0, "No available actor shells!");
        Settings.check(idx < 0 || actorSlots[idx] < 0, "actor #" + idx + " has been already activated.");
        short actorIdx = (short) freeHead;
        // Leaving the labelled block early skips creating a new object, so load is called on
        // whatever object the shell already holds.
        create: {
            if (idx >= 0 || forceActivate) {
                int classId;
                if (idx >= 0) {
                    // Flag 2 marks records that only activate when forced.
                    if ((GameData.actorRecords[2 + GameData.recordOffsets[idx]] & 2) != 0 && !forceActivate) {
                        break create;
                    }
                    // Record word 0 is the template index, which classTypes maps to a class id.
                    short tIdx = GameData.actorRecords[0 + GameData.recordOffsets[idx]];
                    classId = GameData.classTypes[tIdx];
                } else {
                    classId = pendingClassId;
                }
                if (classId >= 0) {
                    // Class ids 2, 10 and 60 become Enemy; 3, 4, 20, 22, 23, 25 and 61 become
                    // Tower; any other non-negative id becomes a plain Actor.
                    switch (classId) {
                    case 2: case 10: case 60:
                        actors[actorIdx] = new Enemy();
                        break;
                    case 3: case 4: case 20: case 22: case 23: case 25: case 61:
                        actors[actorIdx] = new Tower();
                        break;
                    default:
                        actors[actorIdx] = new Actor();
                        break;
                    }
                    actors[actorIdx].spawnIndex = -1;
                    if (pendingClassId >= 0) pendingClassId = -1;
                }
            }
        }
        if (actorIdx < 0) return null;
        // If load refuses, the shell stays on the free list and no slot is recorded.
        if (!actors[actorIdx].load(actorIdx, idx, forceActivate)) return null;
        if (idx >= 0) actorSlots[idx] = actorIdx;
        // Move shell from the free list to the active doubly-linked chain.
        freeHead = actorNext[actorIdx];
        if (freeHead >= 0) actorPrev[freeHead] = -1;
        actorNext[actorIdx] = actorHead;
        if (actorHead >= 0) actorPrev[actorHead] = actorIdx;
        actorHead = actorIdx;
        Settings.refreshCount();
        return actors[actorIdx];
    }

    /** Draws the flagged active actors sorted by layer, then by Y position. */
    public static void drawActors(Graphics g) {
        // Builds a fresh singly linked list through drawNext by insertion. Each qualifying actor
        // goes before the first one with a higher layer, or with the same layer and a posY not
        // below its own. For example, visiting A (layer 1, y 50), B (layer 1, y 20) and C (layer
        // 0, y 90) yields C, B, A; with equal keys, the later-visited actor comes first. Actors
        // with a negative layer, or that fail the flag test, are skipped.
        int sortedHead = -1;
        for (int i = actorHead; i >= 0; i = actorNext[i]) {
            int layer = actors[i].layer;
            int posY = actors[i].posY;
            if (layer >= 0 && actors[i].hasFlag(-2147483640)) {
                int next = sortedHead;
                int prev = -1;
                for (; next >= 0 && (actors[next].layer < layer || actors[next].layer == layer && actors[next].posY < posY); next = drawNext[next]) {
                    prev = next;
                }
                if (prev < 0) {
                    sortedHead = i;
                } else {
                    drawNext[prev] = i;
                }
                drawNext[i] = next;
            }
        }
        drawCursor = sortedHead;
        while (drawCursor >= 0) {
            actors[drawCursor].draw(g);
            drawCursor = drawNext[drawCursor];
        }
    }

    /** Builds a bitmask of the map cells (256 units each) that the given bounds touch. */
    private static long computeVisibleMask(short[] bounds) {
        long mask = 0L;
        // Cells are 256 units wide, so the highest column index is (pixelWidth - 1) >> 8; a
        // pixelWidth of 960, for example, gives maxCol 3 and cols 4.
        int maxCol = TileMap.getInstance().pixelWidth - 1 >> 8;
        int maxRow = TileMap.getInstance().pixelHeight - 1 >> 8;
        int right;
        if ((right = bounds[2] >> 8) > maxCol) {
            right = maxCol;
        }
        int bottom;
        if ((bottom = bounds[3] >> 8) > maxRow) {
            bottom = maxRow;
        }
        int top;
        if ((top = bounds[1] >> 8) < 0) {
            top = 0;
        }
        int left;
        if ((left = bounds[0] >> 8) < 0) {
            left = 0;
        }
        int cols = maxCol + 1;
        // Cell (row, col) maps to bit row * cols + col. With cols 4 and bounds from 300,100 to
        // 700,600 on a 640-high map, rows 0 to 2 and columns 1 to 2 are set: bits 1, 2, 5, 6, 9
        // and 10.
        long rowBit = 1L << top * cols;
        for (; top <= bottom; top++) {
            for (int col = left; col <= right; col++) {
                mask |= rowBit << col;
            }
            rowBit <<= cols;
        }
        return mask;
    }

    /** Activates actors that come into view, deactivates the rest, then updates all active actors. */
    private static void updateActors() {
        // Walks records from last to first. A record is wanted if its flag bit 4 is set, or if its
        // cell mask shares a cell with the camera's mask and its bounds also intersect the camera
        // bounds. Wanted records without a slot are activated, and an exception from activate is
        // printed so it does not stop the pass. Unwanted records with a slot are deactivated and
        // lose their sprite.
        long viewMask = computeVisibleMask(Camera.bounds);
        for (int i = GameData.actorCount - 1; i >= 0; i--) {
            boolean alwaysActive = (GameData.actorRecords[2 + GameData.recordOffsets[i]] & 4) == 4;
            boolean inViewCells = (actorMasks[i] & viewMask) != 0L;
            boolean overlaps = GameUtils.intersects(Camera.bounds, copyActorBounds(i, Actor.scratchA));
            boolean wanted = alwaysActive || (inViewCells && overlaps);
            short slot = actorSlots[i];
            if (wanted) {
                Actor obj;
                if (slot < 0 && (obj = activateActor(i, false)) != null) {
                    try {
                        obj.activate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Actor obj;
                if (slot >= 0 && (obj = deactivateActor(slot)) != null) {
                    obj.releaseSprite();
                }
            }
        }
        // The next link is saved in drawCursor before any scripts run, so an actor that leaves the
        // active list during its own scripts does not divert the walk into the free list. Actors
        // with a target only run scripts; the rest also animate.
        for (int i = actorHead; i >= 0; i = drawCursor) {
            drawCursor = actorNext[i];
            Actor obj = actors[i];
            if (obj.targetIndex >= 0) {
                obj.runScripts();
            } else {
                obj.runScripts();
                obj.animate();
            }
        }
        // dialogShown turns true at the first active-flagged actor, and the walk stops there; it
        // ends false when the list has actors but none is flagged.
        for (int i = actorHead; i >= 0; i = drawCursor) {
            drawCursor = actorNext[i];
            if (actors[i].active) {
                dialogShown = true;
                return;
            }
            dialogShown = false;
        }
    }

    protected final void hideNotify() {
        // The platform calls this when the canvas is hidden; showNotify only clears input, so play
        // resumes only through action 16384 in keyPressed.
        paused = true;
        SoundPlayer.stop(SoundPlayer.current());
    }

    protected final void showNotify() {
        Input.reset();
    }

    protected final void paint(Graphics g) {
        // While paused, only the localized pause text is drawn over black.
        if (paused) {
            clearScreen(g, 0);
            GameUtils.drawText(g, TextTable.getInstance().get("GAME_PAUSE"), 120, 160, 65, 16119760, 4473924);
            return;
        }
        if (currentScreen != null) {
            // Each repaint advances the current screen one step and then draws it; Input.update
            // runs after the screen has used this frame's input.
            currentScreen.update();
            currentScreen.draw(g);
            Input.update();
        }
    }

    // ── Main loop ──
    public final void run() {
        while (running) {
            // Each pass requests a repaint and yields until 70 ms after the pass began, about 14
            // frames a second; repaint only queues the paint, which the platform calls later, not
            // on this thread.
            long frameEnd = System.currentTimeMillis() + 70L;
            repaint();
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        // Once running is cleared, the loop ends and the MIDlet is destroyed.
        if (!running) {
            CMIDlet.instance.notifyDestroyed();
            CMIDlet.instance.destroyApp(true);
        }
    }

    public static void clearScreen(Graphics g, int unused) {
        // The clip is reset to the whole 240x320 screen before the black fill, so an earlier clip
        // cannot limit it.
        g.setColor(0);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
    }

    public static void drawHud(Graphics g) {
        // Draws the top and bottom strips, then the wave counter as current, a slash and the
        // total. The slash X follows the digits of currentWave: with 9-pixel digit cells and wave
        // 12, slashX is 18, the slash goes at 58 and the total at 67. Language 1 shifts all three
        // 8 pixels right.
        g.setClip(0, 0, 240, 320);
        g.drawImage(uiBackImage, 0, 0, 20);
        g.drawImage(uiBackFlipped, 0, 320, 36);
        int offset = 0;
        g.drawImage(waveImage, 1, 1, 20);
        if (LanguageScreen.selectedIndex == 1) {
            offset += 8;
        }
        GameUtils.drawNumber(g, currentWave, offset + 38 + 2, 4, 20);
        int slashX = offset + String.valueOf(currentWave).length() * waveDigits[0].getWidth();
        fontSmall.drawString(g, "/", slashX + 38 + 2, 4, 20, 16769792, -1, (byte) 0);
        int totalX = slashX + waveDigits[0].getWidth();
        // In infinite mode the infinite image stands in for the wave total.
        if (infiniteMode == 1) {
            g.drawImage(infiniteImage, totalX + 38 + 2, 4, 20);
        } else {
            GameUtils.drawNumber(g, waveCount, totalX + 38 + 2, 4, 20);
        }
        GameUtils.drawNumber(g, lives, 240, 320, 40);
        g.drawImage(moneyImage, 90, 0, 20);
        GameUtils.drawNumber(g, money, 105, 2, 20);
        // The score label's X depends on the chosen language index, with values 2, 3 and 4 each
        // having their own positions.
        if (LanguageScreen.selectedIndex == 3) {
            g.drawImage(scoreImage, 150, 1, 20);
            GameUtils.drawNumber(g, score, 200, 4, 20);
        } else if (LanguageScreen.selectedIndex == 2) {
            g.drawImage(scoreImage, 130, 1, 20);
            GameUtils.drawNumber(g, score, 202, 4, 20);
        } else if (LanguageScreen.selectedIndex == 4) {
            g.drawImage(scoreImage, 125, 1, 20);
            GameUtils.drawNumber(g, score, 202, 4, 20);
        } else {
            g.drawImage(scoreImage, 160, 1, 20);
            GameUtils.drawNumber(g, score, 202, 4, 20);
        }
        if (screenId == 4) {
            // On the gameplay screen, the clip exposes a 16x14 slice of gameUI, starting 78 pixels
            // into it, as the menu button in the bottom-left corner.
            g.setClip(0, 306, 16, 14);
            g.drawImage(gameUi, -78, 306, 20);
        }
        if (shopButtons != null) {
            for (int i = 0; i < shopCount; i++) {
                // Buttons are placed in world coordinates, 30 pixels apart and 32 pixels above the
                // bottom of the view, so they stay fixed on screen as the camera moves.
                shopButtons[i].setPosition(Camera.targetX + i * 30 + shopOffsetX, Camera.targetY + 320 - 32);
                shopButtons[i].update();
                shopButtons[i].draw(g, null);
            }
        }
        if (footerSprite == null) {
            // The footer sprite is built on first use from animation 50, and releaseResources
            // clears it.
            footerSprite = new app.sprite.Actor(GameData.animations[50]);
        }
        footerSprite.update();
        footerSprite.setPosition(Camera.bounds[0] + 120, Camera.bounds[1] + 320);
        footerSprite.draw(g, null);
    }

    /** Recounts the affordable shop items and updates the button states and the placement preview. */
    private static void updateShop() {
        affordableCount = 0;
        for (int i = 0; i < shopCount; i++) {
            // Item i costs buildStats[2i + 1]; with money 120 and costs 50, 100 and 150, for
            // example, the count is 2.
            if (Tower.buildStats[i * 2 + 1] <= money) {
                affordableCount++;
            }
        }
        if (Selector.getInstance().mode == 1) {
            // Buttons with an index below the count get action 38 when selected and 36 otherwise;
            // the rest get 37.
            for (int i = 0; i < shopCount; i++) {
                if (i < affordableCount) {
                    if (i == selectedShop) {
                        shopButtons[i].startAction(38);
                    } else {
                        shopButtons[i].startAction(36);
                    }
                } else {
                    shopButtons[i].startAction(37);
                }
            }
            // If the selected item costs more than the money, the selection moves to the last
            // counted item; in the example above, selection 2 moves to 1.
            if (Tower.buildStats[2 * selectedShop + 1] > money && affordableCount > 0) {
                shopButtons[affordableCount - 1].startAction(38);
                selectedShop = affordableCount - 1;
            }
            if (selectedShop >= 0) {
                // The selected item's tower follows the cursor as a placement preview; its
                // positions are in units 256 times the pixel values, hence the shift.
                Tower.towers[selectedShop].posX = Selector.cursorPixelX << 8;
                Tower.towers[selectedShop].posY = Selector.cursorPixelY << 8;
            }
        }
    }

    public static void refreshShop() {
        // In mode 0 every button gets action 35; in mode 1 the full recount runs.
        if (Selector.getInstance().mode == 0) {
            for (int i = 0; i < shopCount; i++) {
                shopButtons[i].startAction(35);
            }
            return;
        }
        if (Selector.getInstance().mode == 1) {
            updateShop();
        }
    }

    public final void update() {
        // Runs one gameplay step unless the 4096 input is pressed with no dialog up, in which case
        // the menu (screen 7) opens instead. Camera and cursor move first, so actor activation,
        // the tile view and the shop preview all use this frame's camera.
        if (screenId == 4) {
            if (!Input.isPressed(4096) || dialogShown) {
                Camera.update(false);
                Selector.getInstance().update();
                Selector.getInstance().scrollCamera();
                updateActors();
                TileRenderer.getInstance().updateView(Camera.targetX, Camera.targetY, false);
                updateShop();
                Projectile.update();
                CoinPopup.updateAll();
                return;
            }
            setScreen(7);
        } else if (screenId == 7) {
            MenuScreen.getInstance().update();
        }
    }

    public final void onExit() {
        // Leaving gameplay stops the level's track, and entering plays track levelIndex with a
        // loop argument of -1; screen 7 is forwarded to MenuScreen.
        if (screenId == 4) {
            SoundPlayer.stop(SoundPlayer.tracks[levelIndex]);
            return;
        }
        if (screenId == 7) {
            MenuScreen.getInstance().onExit();
        }
    }

    public final void onEnter() {
        if (screenId == 4) {
            SoundPlayer.play(SoundPlayer.tracks[levelIndex], -1);
            return;
        }
        if (screenId == 7) {
            MenuScreen.getInstance().onEnter();
        }
    }

    public final void draw(Graphics g) {
        if (screenId == 4) {
            // Layers the frame back to front: tiles, sorted actors, the selector, HP bars for
            // actors whose class maps to 10 or 60 and whose state is not 11, sprites, projectiles,
            // HUD, coin popups and boxes, then dialog text on top.
            clearScreen(g, 0);
            TileRenderer.getInstance().draw(g, Camera.targetX, Camera.targetY);
            drawActors(g);
            Selector.getInstance().paint(g);
            for (int i = actorHead; i != -1; i = actorNext[i]) {
                Actor obj = actors[i];
                if ((GameData.classTypes[obj.classId] == 10 || GameData.classTypes[obj.classId] == 60) && obj.hpBarVisible && obj.state != 11) {
                    obj.onPaint(g);
                }
            }
            Sprite.drawAll(g);
            Projectile.render(g);
            drawHud(g);
            CoinPopup.drawAll(g);
            BorderBoxes.paintBoxes(g);
            for (int i = actorHead; i >= 0; i = actorNext[i]) {
                Actor obj = actors[i];
                if (obj.active) {
                    // The first active-flagged actor whose updateDialog returns true is released,
                    // and text drawing stops for the rest of the list this frame.
                    if (obj.updateDialog()) {
                        obj.release();
                        break;
                    }
                    obj.drawText(g);
                }
            }
            // The scrolling banner is drawn last, selected by the current hint index.
            GameUtils.drawScrollingBanner(g, Input.hintIndex, 0, 45, 1056964608);
            return;
        }
        if (screenId == 7) {
            MenuScreen.getInstance().draw(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Maps the key code to an action bit and adds it to the held mask; while paused, the key
        // is consumed and only action 16384 unpauses.
        int action = Input.keyMask(keyCode);
        if (paused) { if (action == 16384) paused = false; return; }
        Input.keys |= action;
    }

    /** Clears the released key's action bit from the held mask. */
    protected final void keyReleased(int keyCode) {
        int action = Input.keyMask(keyCode);
        Input.keys &= ~action;
    }

    protected final void pointerPressed(int x, int y) {
        // The press goes to the current screen first; on gameplay, the start point is then
        // recorded for dragging.
        if (currentScreen != null) currentScreen.onPointer(x, y, (byte) 0);
        if (screenId == 4) {
            dragStartX = x;
            dragCameraX = Camera.targetX;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (currentScreen != null) currentScreen.onPointer(x, y, (byte) 1);
    }

    protected final void pointerDragged(int x, int y) {
        // Pans only horizontally, by the finger's travel since the press, clamped to 0 through
        // pixelWidth - 240. On a 960-pixel map, camera 100 and a drag from x 200 to 150 give 150,
        // never more than 720. Dragging is ignored while a dialog is shown.
        if (screenId == 4) {
            if (dialogShown) return;
            Camera.targetX = dragCameraX - (x - dragStartX);
            if (Camera.targetX <= 0) Camera.targetX = 0;
            else if (Camera.targetX >= TileRenderer.getInstance().map.pixelWidth - 240) Camera.targetX = TileRenderer.getInstance().map.pixelWidth - 240;
            Camera.update(true);
        }
    }

    /** Copies the four bound values of level actor record {@code idx} into {@code bounds}. */
    private static short[] copyActorBounds(int idx, short[] bounds) {
        // Record words 10 to 13 hold left, top, right and bottom, in the order computeVisibleMask
        // reads them.
        System.arraycopy(GameData.actorRecords, GameData.recordOffsets[idx] + 10, bounds, 0, 4);
        return bounds;
    }

    /** Releases the actor in slot {@code slot} and returns its shell to the free list. */
    public static Actor deactivateActor(int slot) {
        // Only when the actor's unlink succeeds is the slot freed. The record's slot goes back to
        // -1, the shell is spliced out of the active list (moving actorHead if it was first), it
        // is pushed on the free-list head, and the live count drops. Otherwise null is returned
        // and the lists stay as they are.
        int dataIndex = actors[slot].dataIndex;
        Settings.check(dataIndex < 0 || actorSlots[dataIndex] >= 0, "actor " + dataIndex + " has not been activated yet.");
        if (actors[slot].unlink()) {
            if (dataIndex >= 0) {
                actorSlots[dataIndex] = -1;
            }
            if (actorPrev[slot] >= 0) {
                actorNext[actorPrev[slot]] = actorNext[slot];
            } else {
                actorHead = actorNext[slot];
            }
            if (actorNext[slot] >= 0) {
                actorPrev[actorNext[slot]] = actorPrev[slot];
            }
            actorPrev[slot] = -1;
            actorNext[slot] = freeHead;
            if (freeHead >= 0) {
                actorPrev[freeHead] = (short) slot;
            }
            freeHead = (short) slot;
            Settings.liveCount--;
            return actors[slot];
        }
        return null;
    }

    public static void setPendingClass(int idx) {
        // Stores the class of record idx's template for the next activation with a negative record
        // index.
        pendingClassId = GameData.classTypes[getTemplateIndex(idx)];
    }

    public static short getTemplateIndex(int idx) {
        // Word 0 of a record is its template index; -1 stands for no record.
        if (idx < 0) {
            return -1;
        }
        return GameData.actorRecords[0 + GameData.recordOffsets[idx]];
    }

    public static void saveState(DataOutputStream dos) {
        // Writes enemy wave state, then the map, then one record for each listed actor not
        // matching the flag mask, each preceded by byte 1, and a final 0 byte. loadState reads the
        // same fields in the same order, so the two must change together. Any exception, checked
        // or not, is rethrown unwrapped.
        try {
            dos.writeInt(Enemy.waitTime);
            dos.writeInt(Enemy.hpAddPercent);
            dos.writeInt(Enemy.hpAddPercentOld);
            dos.writeUTF(Enemy.enemySequence);
            dos.writeBoolean(Enemy.levelDone);
            GameMap.getInstance().save(dos);
            int ci = actorHead;
            while (ci != -1) {
                Actor self = actors[ci];
                if (!self.hasFlag(-2147483616)) {
                    dos.writeByte(1);
                    dos.writeInt(self.dataIndex);
                    dos.writeInt(self.templateIndex);
                    dos.writeInt(self.state);
                    dos.writeInt(self.posX);
                    dos.writeInt(self.posY);
                    GameUtils.writeIntArray(self.registers, dos);
                }
                ci = actorNext[ci];
            }
            dos.writeByte(0);
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Restores the enemy and map state and the saved actors from a save file.
     */
    public static void loadState(DataInputStream dis) {
        try {
            Enemy.waitTime = dis.readInt();
            Enemy.hpAddPercent = dis.readInt();
            Enemy.hpAddPercentOld = dis.readInt();
            Enemy.enemySequence = dis.readUTF();
            Enemy.levelDone = dis.readBoolean();
            GameMap.getInstance().load(dis);
            // Each 1 byte introduces an actor. Actors with a record are fetched through
            // Actor.getActor and get their saved state before onInit. Actors without one are
            // respawned from the template and get onInit before the state event.
            while (dis.readByte() != 0) {
                int dataIndex = dis.readInt();
                int templateIndex = dis.readInt();
                int state = dis.readInt();
                int posX = dis.readInt();
                int posY = dis.readInt();
                int[] regs = GameUtils.readIntArray(dis);
                if (dataIndex >= 0) {
                    Actor obj = Actor.getActor(dataIndex);
                    if (obj != null) {
                        obj.posX = posX;
                        obj.posY = posY;
                        obj.registers = regs;
                        obj.onEvent(state, true);
                        obj.onInit();
                        // Enemies (class 2) then refresh their wave state.
                        if (GameData.classTypes[obj.classId] == 2)
                            ((Enemy) obj).refreshWaveState();
                    }
                } else {
                    Actor obj = Actor.spawn(templateIndex, posX, posY, false);
                    obj.clearFlags(1074266112);
                    obj.registers = regs;
                    obj.onInit();
                    obj.onEvent(state, true);
                }
            }
        } catch (Throwable t) { throw rethrow(t); }
    }

    public final void onPointer(int x, int y, byte action) {
        // Action 0 is a press and 1 a release. Releasing during a dialog clears the 0x4000 bit,
        // the same bit as the 16384 unpause action, so a tap works as that key's press and
        // release.
        if (action == 1 && dialogShown) Input.keys &= ~0x4000;
        if (action == 0) {
            // During a dialog with no script, a press only sets that bit. With a script, only taps
            // inside the current hint's rectangle count; each one advances hintIndex, and the last
            // one ends the script and clears input.
            if (dialogShown) {
                if (!Input.scriptActive) {
                    Input.keys |= 0x4000;
                    return;
                }
                if (!GameUtils.inRect(x, y, Input.actionRect[Input.hintIndex])) return;
                if (++Input.hintIndex == Input.actionRect.length) {
                    Input.scriptActive = false;
                    Actor.scriptHalted = false;
                    Input.waitingForKey = false;
                    Input.reset();
                } else Input.waitingForKey = true;
            }
            // first-touch initialiser
            if (buttonRects == null) {
                // Button i spans x from shopOffsetX + 30i - 20 to 30 pixels further, and y from
                // 284 to 316; with shopOffsetX 40, for example, button 1 covers x 50 to 80. Slot 4
                // keeps the item index.
                buttonRects = new int[shopCount][5];
                for (int i = 0; i < shopCount; i++) {
                    buttonRects[i][0] = (shopOffsetX) + (i * 30) - 20;
                    buttonRects[i][1] = 284;
                    buttonRects[i][2] = ( shopOffsetX) + ((i+1)*30) - 20;
                    buttonRects[i][3] = 316;
                    buttonRects[i][4] = i;
                }
            }

            // Menu button in the bottom-left corner.
            if (x >= 0 && x <= 20 && y >= 300 && y <= 320) {
                setScreen(7);
                return;
            }

            if (Selector.getInstance().mode == 0 || Selector.getInstance().mode == 1) {
                // Touches map to 32-pixel tiles in world space; camera X 64 and touch x 40, for
                // example, give column 3. Row 0 is ignored.
                int selcetCol = (Camera.targetX + x) / 32;
                int selcetRow = (Camera.targetY + y) / 32;
                if (selcetRow == 0) return;
                Selector.cursorTileX = selcetCol;
                Selector.cursorTileY = selcetRow;
                Selector.getInstance().updateCursor();
                // Tapping an affordable shop button selects it and enters mode 1; tapping the
                // already selected button again in mode 1 returns to mode 0.
                for (int i = 0; i < shopCount; i++) {
                    if (GameUtils.inRect(x, y, buttonRects[i])) {
                        int tid = buttonRects[i][4];
                        if (affordableCount > 0 && tid < affordableCount) {
                            if (Selector.getInstance().mode == 1 && selectedShop == tid) {
                                Selector.getInstance().mode = 0;
                                return;
                            }
                            selectedShop = tid;
                            Selector.getInstance().updateCursor();
                            Selector.getInstance().mode = 1;
                            return;
                        }
                    }
                }

                // Otherwise the tapped tile's type decides: 1 selects a tower, 3 calls
                // toggleRange, and 2 or 4 only move the cursor; type 0 falls through to the checks
                // below.
                if (GameMap.getInstance().getTileType(selcetCol, selcetRow) == 1) {
                    Selector.getInstance().selectTower();
                    Selector.getInstance().updateCursor();
                    return;
                }
                if (GameMap.getInstance().getTileType(selcetCol, selcetRow) == 3) {
                    Selector.getInstance().toggleRange();
                    return;
                }
                if (GameMap.getInstance().getTileType(selcetCol, selcetRow) == 4
                        || GameMap.getInstance().getTileType( selcetCol,  selcetRow) == 2) {
                    Selector.getInstance().updateCursor();
                    return;
                }
            }

            // Reached in mode 1 only when nothing above returned; a tap on a type 0 tile builds
            // the selected tower there and returns to mode 0.
            if (Selector.getInstance().mode == 1) {
                int selcetCol = (Camera.targetX + x) / 32;
                int selcetRow = (Camera.targetY + y) / 32;
                Selector.cursorTileX = selcetCol;
                Selector.cursorTileY = selcetRow;
                if (GameMap.getInstance().getTileType(selcetCol, selcetRow) == 0) {
                    Selector.buildTower();
                    Selector.getInstance().mode = 0;
                } else if (GameMap.getInstance().getTileType(selcetCol, selcetRow) == 1) {
                    Selector.getInstance().selectTower();
                    Selector.getInstance().updateCursor();
                } else if (GameMap.getInstance().getTileType(selcetCol, selcetRow) == 3) {
                    Selector.getInstance().toggleRange();
                } else if (GameMap.getInstance().getTileType( selcetCol,  selcetRow) == 4) {
                    Selector.getInstance().updateCursor();
                }
            } else if (Selector.getInstance().mode == 2) {
                // Upgrade and sell areas are placed around the selected tower's screen position,
                // rect1 above it and rect2 below. With the tower at screen (100, 200), for
                // example, rect1 spans 82,149 to 115,190 and rect2 spans 82,220 to 115,260.
                int[] rect1 = {Selector.cursorPixelX - Camera.targetX - 18,
                            Selector.cursorPixelY - Camera.targetY - 51,
                            Selector.cursorPixelX - Camera.targetX + 15,
                            Selector.cursorPixelY - Camera.targetY + 10 - 20};
                int[] rect2 = {Selector.cursorPixelX - Camera.targetX - 18,
                            Selector.cursorPixelY - Camera.targetY + 20,
                            Selector.cursorPixelX - Camera.targetX + 15,
                            Selector.cursorPixelY - Camera.targetY + 20 + 40};

                if (GameUtils.inRect(x, y, rect1)) {
                    // Upgrading is refused at max level or when registers[3] is above the money; a
                    // tap anywhere else also just leaves mode 2.
                    if (Selector.getInstance().selectedObject.maxLevel || Selector.getInstance().selectedObject.registers[3] > money) {
                        Selector.getInstance().mode = 0;
                        return;
                    }
                    Selector.getInstance().selectedObject.upgrade();
                    Selector.getInstance().selectedObject.destroy(false);
                } else if (GameUtils.inRect(x, y, rect2)) {
                    Selector.getInstance().sellTower();
                }
                Selector.getInstance().mode = 0;
            }
        }
    }

    /**
     * The unchecked cast to T lets callers throw any Throwable, checked ones included, without
     * declaring or wrapping it. The method never returns normally; its return type only lets
     * callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
