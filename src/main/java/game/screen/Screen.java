package game.screen;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game, driven by GameCanvas.
 */
public interface Screen {
    /** Softkey touch areas {x1, y1, x2, y2, id}: [0] left (OK), [1] right (back). */
    int[][] commonButtons = {{0, 290, 60, 320, 0}, {180, 290, 240, 320, 1}};
    /** The yes and no areas of a MessageBox. */
    int[][] popupButtons = {{40, 175, 110, 205, 0}, {130, 175, 200, 205, 1}};

    void update();

    void onEnter();

    void onExit();

    void draw(Graphics g);

    void onPointer(int x, int y, byte action);
}
