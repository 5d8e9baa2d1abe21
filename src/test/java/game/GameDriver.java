package game;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Starts the real game once in MicroEmulator's Headless launcher and drives it as a user does.
 */
public abstract class GameDriver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean started;

    protected static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "240", "320", "game.CMIDlet"});
            waitFor("the game canvas", new Check() {
                public boolean ok() {
                    return GameCanvas.instance != null;
                }
            }, 20000);
        }
    }

    /**
     * From the start through language, main menu, level select and story into level 1, past its tutorial;
     * its word after the first kill counts as said (LevelTest sees it), so no dialog takes a later key.
     */
    protected static void enterLevelOne() throws Exception {
        openLevelOne();
        passIntro();
    }

    /** Skips the intro; level 1's word after the first kill counts as said, so it takes no later key. */
    protected static void passIntro() throws InterruptedException {
        skipIntro();
        Player.scriptVars[0] = 2;
    }

    /** From the start through language, main menu, level select and story into level 1. */
    protected static void openLevelOne() throws Exception {
        openLevelSelect();
        press(FIRE);
        waitForScreen(game.screen.StoryScreen.class, 5000);
        press(SOFT_RIGHT);
        waitForScreen(GameCanvas.class, 20000);
    }

    /** From the start through language and main menu to level select. */
    protected static void openLevelSelect() throws Exception {
        start();
        waitForScreen(game.screen.LanguageScreen.class, 20000);
        press(FIRE);
        waitForScreen(game.screen.MainMenuScreen.class, 5000);
        press(FIRE);
        waitForScreen(game.screen.LevelSelectScreen.class, 5000);
    }

    /** Pages level 1's opening dialog and passes its tutorial step, which opens the shop; closes the shop. */
    protected static void skipIntro() throws InterruptedException {
        Thread.sleep(300);
        while (Player.scriptVars[0] == 0 || dialogUp() || game.input.Input.scriptActive) {
            press(FIRE);
        }
        press(SOFT_RIGHT);
    }

    /** Fire on a free cell with the shop open: builds, then pages a dialog that the build starts. */
    protected static void build() throws InterruptedException {
        press(FIRE);
        closeDialogs();
    }

    /** Whether a scripted dialog is up. */
    protected static boolean dialogUp() {
        for (int i = GameCanvas.actorHead; i >= 0; i = GameCanvas.actorNext[i]) {
            if (GameCanvas.actors[i].active) {
                return true;
            }
        }
        return false;
    }

    /** Pages through the dialogs that a script has opened. */
    protected static void closeDialogs() throws InterruptedException {
        Thread.sleep(300);
        while (dialogUp()) {
            press(FIRE);
        }
    }

    /** Moves the level's cursor to a cell by the arrow keys. */
    protected static void moveCursor(int x, int y) throws InterruptedException {
        while (Selector.cursorTileX != x) {
            press(Selector.cursorTileX < x ? RIGHT : LEFT);
        }
        while (Selector.cursorTileY != y) {
            press(Selector.cursorTileY < y ? DOWN : UP);
        }
    }

    /** Presses a key until the given screen shows (result screens first close their popups). */
    protected static void pressUntil(int keyCode, Class type) throws Exception {
        for (int i = 0; i < 40 && !type.isInstance(screen()); i++) {
            press(keyCode);
        }
        waitForScreen(type, 20000);
    }

    /** The screen GameCanvas shows now. */
    protected static Object screen() throws Exception {
        return field(GameCanvas.class, null, "currentScreen");
    }

    /** A field that {@code type} declares, of {@code owner} (null for a static one). */
    protected static Object field(Class type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    protected static void waitForScreen(final Class type, long millis) throws Exception {
        waitFor(type.getName(), new Check() {
            public boolean ok() throws Exception {
                return type.isInstance(screen());
            }
        }, millis);
    }

    /** Holds a key for a few frames, as a thumb does. */
    protected static void press(int keyCode) throws InterruptedException {
        GameCanvas.instance.keyPressed(keyCode);
        Thread.sleep(200);
        GameCanvas.instance.keyReleased(keyCode);
        Thread.sleep(200);
    }

    protected static void tap(int x, int y) throws InterruptedException {
        GameCanvas.instance.pointerPressed(x, y);
        Thread.sleep(150);
        GameCanvas.instance.pointerReleased(x, y);
        Thread.sleep(150);
    }

    protected interface Check {
        boolean ok() throws Exception;
    }

    protected static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
