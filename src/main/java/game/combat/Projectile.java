/*
 * Moves tower shots from their launch point toward a target and applies their damage when they
 * arrive. Each constructor call adds the new projectile to one shared static Vector, so callers
 * need not keep a reference. update() advances or resolves every entry, render() draws them and
 * clear() empties the list. The update that brings a projectile within one step of its target sets
 * arrived and starts action 16. The next update applies splash or single-target damage taken from
 * the source tower's registers and drops the projectile from the list.
 */
package game.combat;

import app.data.GameData;
import app.sprite.Sprite;
import game.GameCanvas;
import game.Renderable;
import game.util.GeometryUtils;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Projectile weapon representation.
 */
public final class Projectile implements Renderable {

    // ========================================================================
    // Static state
    // ========================================================================

    /** Active projectiles */
    private static Vector projectiles = new Vector(100);

    // ========================================================================
    // Instance fields
    // ========================================================================

    private app.sprite.Actor sprite;    // Projectile sprite
    private Actor target;               // Target actor
    private Tower tower;                // Source tower
    /**
     * These are pixel coordinates. Actor positions are stored shifted left by 8, so they are
     * shifted right before being compared with these.
     */
    private int posX;                   // Current X
    private int posY;                   // Current Y
    private int spriteFrame;            // Initial sprite action
    private int effectId;               // Impact effect ID
    /**
     * This is the last known target position in pixels. It is refreshed on each update while the
     * target is not in state 2; after that the projectile keeps flying to the final value.
     */
    private int targetX;                // Target X (cached)
    private int targetY;                // Target Y (cached)
    private boolean arrived;            // Has reached target

    /**
     * Creates new projectile.
     */
    public Projectile(app.sprite.Actor projSprite, Actor target,
                     Tower source, int startX, int startY, int launchFrame, int impactEffect) {
        this.target = target;
        this.tower = source;
        this.sprite = projSprite;
        this.posX = startX;
        this.posY = startY;
        this.spriteFrame = launchFrame;
        this.effectId = impactEffect;

        // Cache target position
        if (this.target != null) {
            this.targetX = this.target.posX >> 8;
            this.targetY = this.target.posY >> 8;
        }

        // The launch action is whatever the tower passes: its facing index for turret shots, or
        // the direction to each target for volleys.
        this.sprite.startAction(this.spriteFrame);

        // Register
        projectiles.addElement(this);
    }

    // ========================================================================
    // Static methods
    // ========================================================================

    /**
     * Updates all projectiles.
     */
    public static void update() {
        // backwards, so a removal does not skip the next projectile
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            Projectile p = (Projectile) projectiles.elementAt(i);

            // Track moving target
            if (p.target != null && p.target.state != 2) {
                p.targetX = p.target.posX >> 8;
                p.targetY = p.target.posY >> 8;
            }

            if (p.arrived) {
                // Projectile reached target - apply effect
                p.sprite.reset();
                // The projectile leaves the list further down in this same branch, so render()
                // only iterates projectiles that still have a sprite.
                p.sprite = null;

                // The branch follows the source tower's class type, not the projectile's: type 22
                // towers splash, and every other type hits only its target.
                if (GameData.classTypes[p.tower.classId] == 22) {
                    // Area effect - affect all nearby enemies
                    app.sprite.Actor explosion = Sprite.allocActor(30);
                    if (explosion != null) {
                        explosion.setActionId(p.effectId);
                        explosion.setPosition(p.target.posX >> 8, p.target.posY >> 8);
                    }

                    // Splash damage to matching enemies within the tower's splash radius
                    int slot = GameCanvas.actorHead;
                    // Class flag 64 on the tower selects mask 32 and class flag 128 adds 0x10, so
                    // a tower with both gets 0x30.
                    byte targetMask = 0;
                    if (p.tower.hasClassFlag(64)) {
                        targetMask = 32;
                    }
                    if (p.tower.hasClassFlag(128)) {
                        targetMask |= 0x10;
                    }

                    for (; slot != -1; slot = GameCanvas.actorNext[slot]) {
                        Actor enemy;
                        if (!(enemy = GameCanvas.actors[slot]).hasClassFlag(targetMask)
                                || enemy.hasFlag(-2147483616) || enemy.state == 2) {
                            // An actor that fails the mask or flag test is still considered when
                            // its class type is 60 and its state is neither 2 nor 11.
                            if (GameData.classTypes[enemy.classId] != 60 || enemy.state == 2 || enemy.state == 11) {
                                continue;
                            }
                        }

                        // Distance is measured from the projectile, which has snapped onto the
                        // target's cached position, and must be strictly below the radius in
                        // register 10. With radius 24, an enemy 23 pixels away is hit and one 24
                        // away is not. Damage is register 0.
                        if (GeometryUtils.distanceOf(p.posX - (enemy.posX >> 8),
                                p.posY - (enemy.posY >> 8)) < p.tower.registers[10]) {
                            ((Enemy) enemy).addHp(-p.tower.registers[0]);
                        }
                    }
                } else {
                    // Single target effect
                    if (p.target != null && p.target.state != 2 && !p.target.hasFlag(-2147483392)) {

                        app.sprite.Actor hit = Sprite.allocActor(30);
                        if (hit != null) {
                            // Bounds kind 1 of the target are copied into the shared scratch
                            // array. Because + binds tighter than >>, each expression averages the
                            // edges at indices 0 and 2, and at 1 and 3, so left 10 and right 30
                            // place the effect at x 20.
                            p.target.copyBounds(1, Actor.scratchA);
                            hit.setActionId(p.effectId);
                            hit.setPosition(Actor.scratchA[0] + Actor.scratchA[2] >> 1,
                                       Actor.scratchA[1] + Actor.scratchA[3] >> 1);
                        }

                        // Damage the target
                        ((Enemy) p.target).addHp(-p.tower.registers[0]);
                    }
                }

                projectiles.removeElement(p);
            } else {
                // Still traveling
                if (GeometryUtils.distanceOf(p.posX - p.targetX, p.posY - p.targetY) < p.tower.registers[9]) {
                    // Once the remaining distance is under one step (the tower's register 9), the
                    // projectile lands exactly on the target. With speed 6, 5 pixels left snaps to
                    // the target, while 20 pixels left moves 6 closer.
                    p.posX = p.targetX;
                    p.posY = p.targetY;
                    p.sprite.startAction(16);
                    p.arrived = true;
                } else {
                    int angle = GeometryUtils.angleOf(p.targetX - p.posX, p.targetY - p.posY);
                    int dx = GeometryUtils.stepX(p.tower.registers[9], angle);
                    int dy = GeometryUtils.stepY(p.tower.registers[9], angle);
                    p.posX += dx;
                    p.posY += dy;
                }
            }
        }
    }

    /**
     * Removes all projectiles.
     */
    public static void clear() {
        projectiles.removeAllElements();
    }

    /**
     * Renders all projectiles.
     */
    public static void render(Graphics g) {
        Enumeration e = projectiles.elements();
        while (e.hasMoreElements()) {
            Projectile p = (Projectile) e.nextElement();
            p.sprite.setPosition(p.posX, p.posY);
            p.sprite.update();
            p.sprite.draw(g, null);
        }
    }

}
