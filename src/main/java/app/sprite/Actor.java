package app.sprite;

import game.Camera;

import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite placed in the world: draws the current frame of its action at its position,
 * less the camera.
 */
public final class Actor extends Sprite {
    private int x;
    private int y;
    private int anchor;

    /**
     * Starts at world (0, 0) with anchor 0.
     */
    public Actor(SpriteData data) {
        super(data);
    }

    public Actor(SpriteData data, int x, int y) {
        super(data);
        setPosition(x, y);
    }

    /**
     * The position is set before the action starts.
     */
    public Actor(SpriteData data, int x, int y, int action) {
        this(data, x, y);
        startAction(action);
    }

    /** Position in world pixels. */
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Graphics anchor bits: RIGHT or BOTTOM place the frame's body box edge at the position. */
    public final void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public final void draw(Graphics g, short[] pose) {
        // Screen position is world position less the camera.
        int drawX = x - Camera.targetX;
        int drawY = y - Camera.targetY;
        // With neither bit set, the pose is drawn from the position itself.
        if ((anchor & Graphics.RIGHT) != 0) {
            drawX -= poses[2];
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            drawY -= poses[3];
        }
        // A facing of -1 passes true, and any other facing passes false.
        drawPose(g, actionId, sequenceIndex, drawX, drawY, getFacing() == -1, pose);
    }
}
