/*
 * Runs the per-tick logic for towers, the base and two data-loading actors, choosing behaviour in
 * runScripts from the class type in GameData.classTypes. Type 3 loads the shop list and disabled
 * preview towers, and type 4 loads the starting values. Type 61 is the base, types 20 and 22 are
 * turrets that fire one Projectile, 23 launches volleys, and 25 damages and slows every enemy
 * overlapping its attack bounds. Each case runs a one-time setup while the flag mask 1074266112 is
 * set, then steps a small state machine each tick. For the attacking towers, state 0 aims and
 * counts the cooldown, 1 attacks, 2 waits out an animation and 3 removes a sold tower; onEvent
 * switches state and picks the frame from the facing in register 7.
 */
package game.combat;

import app.data.GameData;
import app.sprite.Sprite;
import game.Camera;
import game.GameCanvas;
import game.GameUtils;
import game.Selector;
import game.util.GeometryUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tower actor - defensive structure.
 *
 * Attributes:
 * - 0: Attack power
 * - 1: Range
 * - 2: Attack speed
 * - 3: Upgrade cost
 * - 4: Upgrade type
 * - 5: Projectile type
 * - 6: Impact effect
 * - 7: Facing direction
 * - 8: Accumulated cost
 * - 9: Projectile speed
 */
public final class Tower extends Actor {

    // Maps tower state to sprite frame; states 0 and 1 are indexed by direction
    private static int[][] directionFrames = {
        {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},    // state 0 -> frames 0-15
        {16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31}, // state 1 -> frames 16-31
        {32},  // state 2 -> frame 32
        {34},  // state 3 -> frame 34
        {33}   // state 4 -> frame 33
    };

    // Static angle lookup table (thresholds in degrees 0-360)
    // Each direction spans 22.5 degrees (360/16)
    private static int[] directionAngles = {12, 34, 57, 79, 102, 124, 147, 169,
                                             192, 214, 237, 259, 282, 304, 327, 349};

    /** Build/upgrade statistics */
    public static int[] buildStats;
    /** Starting money and lives, a pair per difficulty */
    public static int[] startStats;
    /** Set when the tower has no upgrade (its upgrade type register is negative) */
    public boolean maxLevel;
    /** Tower lookup array */
    public static Tower[] towers;
    /** Missile queue for batch attacks */
    private Vector queue;
    /** Disabled state */
    public boolean disabled;
    /** Attack timer */
    private int attackTimer;
    /** Range indicator flash counter (0-3 for 4-frame flash animation) */
    private int flashFrame;
    /** Set when the selector cursor is on this tower's tile */
    public boolean underCursor;
    /**
     * acquireTarget chooses this anew on every aiming tick, possibly as null, and the turret
     * attack state reads it when it fires.
     */
    private Actor target;

    /**
     * Loads tower stats into registers.
     */
    private void loadStats() {
        // Load all registers from attributes
        registers[0] = readShort(16399); // ATTACK_POWER
        registers[1] = readShort(16400); // RANGE
        registers[2] = readShort(16401); // SPEED
        registers[3] = readShort(16402); // UPGRADE_COST
        registers[4] = readShort(16403); // UPGRADE_TYPE
        registers[5] = readShort(16404); // PROJECTILE_TYPE
        registers[6] = readShort(16405); // IMPACT_EFFECT
        maxLevel = registers[4] < 0;
        registers[9] = readShort(16406); // PROJECTILE_SPEED

        // Calculate map tile position
        cellX = ((posX >> 8) / 16 - 1) / 2;
        cellY = ((posY >> 8) / 16 - 1) / 2;

    }

    /**
     * Tower script handler.
     */
    public final boolean runScripts() {
        // Disabled towers, such as the shop previews, skip all scripting and return false. Every
        // other path returns true, whether or not the base script ran.
        if (disabled) {
            return false;
        }

        if (super.runScripts()) {
            short type = GameData.classTypes[classId];

            switch (type) {

                case 3: // Build menu items
                    // Testing and then clearing this mask makes each case's setup block run once;
                    // later ticks fall through to the per-state logic.
                    if (this.hasFlag(1074266112)) {
                        this.clearFlags(1074266112);

                        // Fourteen attributes are read as seven pairs; the even entry of pair k is
                        // the class id spawned for shop slot k.
                        buildStats = new int[14];
                        buildStats[0] = this.readShort(16399);
                        buildStats[1] = this.readShort(16400);
                        buildStats[2] = this.readShort(16401);
                        buildStats[3] = this.readShort(16402);
                        buildStats[4] = this.readShort(16403);
                        buildStats[5] = this.readShort(16404);
                        buildStats[6] = this.readShort(16405);
                        buildStats[7] = this.readShort(16406);
                        buildStats[8] = this.readShort(16407);
                        buildStats[9] = this.readShort(16408);
                        buildStats[10] = this.readShort(16409);
                        buildStats[11] = this.readShort(16410);
                        buildStats[12] = this.readShort(16411);
                        buildStats[13] = this.readShort(16412);

                        // Both arrays are created once and reused when the shop data is loaded
                        // again.
                        if (GameCanvas.shopButtons == null) {
                            GameCanvas.shopButtons = new app.sprite.Actor[7];
                        }
                        if (Tower.towers == null) {
                            Tower.towers = new Tower[7];
                        }

                        GameCanvas.shopCount = 7;

                        for (int k = 0; k < 7; k++) {
                            // The list ends at the first non-positive class id; for example,
                            // buildStats[4] == 0 leaves shopCount at 2. Otherwise all seven slots
                            // are filled.
                            if (buildStats[(k << 1)] <= 0) {
                                GameCanvas.shopCount = k;
                                break;
                            }

                            GameCanvas.shopButtons[k] =
                                new app.sprite.Actor(
                                    GameData.animations[GameData.typeToSprite[
                                        GameCanvas.getTemplateIndex(Tower.buildStats[(k * 2)])]]);
                            GameCanvas.shopButtons[k].startAction(35);

                            // Each preview is spawned at the cursor tile and given the flag mask
                            // that every targeting loop here skips. It is disabled so it neither
                            // scripts nor draws through draw(). loadStats is called directly
                            // because, once disabled, runScripts returns before its setup block.
                            Tower.towers[k] =
                                (Tower) Actor.spawn(
                                    Tower.buildStats[(k * 2)],
                                    Selector.getInstance().cursorTileX, Selector.getInstance().cursorTileY, false);
                            Tower.towers[k].setFlags(-2147483616);
                            Tower.towers[k].disabled = true;
                            Tower.towers[k].loadStats();
                        }

                        // For three buttons this gives (240 - 90 + 30) >> 1 = 90; each further
                        // button lowers the result by 15.
                        GameCanvas.shopOffsetX = (240 - (30 * GameCanvas.shopCount) + 30) >> 1;
                    }
                    break;

                case 4: // Starting money and lives
                    if (this.hasFlag(1074266112)) {
                        this.clearFlags(1074266112);

                        startStats = new int[6];
                        startStats[0] = this.readShort(16399);
                        startStats[1] = this.readShort(16400);
                        startStats[2] = this.readShort(16401);
                        startStats[3] = this.readShort(16402);
                        startStats[4] = this.readShort(16403);
                        startStats[5] = this.readShort(16404);
                    }
                    break;

                case 61: // The base
                    if (this.hasFlag(1074266112)) {
                        this.clearFlags(1074266112);
                        this.setState(0);
                        this.setFrame(0);
                    } else {
                        // Lives reaching zero wins over a pending hit. In that case state 2 plays
                        // frame 2 and then switches to screen 5. A hit instead plays frame 1 in
                        // state 5 and then returns to idle. baseHit is cleared either way, so one
                        // hit plays only once.
                        switch (this.state) {
                            case 0: // IDLE
                                if (GameCanvas.lives <= 0 && this.state != 2) {
                                    this.setState(2);
                                    this.setFrame(2);
                                    GameCanvas.baseHit = false;
                                } else if (GameCanvas.baseHit) {
                                    this.setState(5);
                                    this.setFrame(1);
                                    GameCanvas.baseHit = false;
                                }
                                break;
                            case 2:
                                if (this.isAnimationDone()) {
                                    GameCanvas.setScreen(5);
                                }
                                break;
                            case 5:
                                if (this.isAnimationDone()) {
                                    this.setState(0);
                                    this.setFrame(0);
                                }
                                break;
                        }
                    }
                    break;

                case 25: // Area attack tower
                    if (this.hasFlag(1074266112)) {
                        this.clearFlags(1074266112);
                        this.loadStats();

                        // Registers 10 and 11 are passed unchanged to Enemy.slowDown in
                        // attackInRange.
                        this.registers[10] = this.readShort(16407);
                        this.registers[11] = this.readShort(16408);
                    } else {
                        switch (this.state) {
                            case 0:
                                // The area tower aims like a turret and enters state 1 only when
                                // it faces its target and its cooldown has elapsed.
                                this.rotateTurret();
                                break;
                            case 1:
                                this.attackInRange();
                                break;
                            case 2:
                                this.holdPosition();
                                break;
                            case 3:
                                this.finishSelling();
                                break;
                        }
                        // This runs after the state step on every tick, so underCursor tracks the
                        // cursor even while the tower attacks or is being sold.
                        this.checkUnderCursor();
                    }
                    break;

                case 20: // Single projectile tower
                case 22: // Splash projectile tower
                    if (this.hasFlag(1074266112)) {
                        this.clearFlags(1074266112);
                        this.loadStats();

                        // Only splash towers need register 10, the radius that Projectile.update
                        // measures splash hits against.
                        if (GameData.classTypes[this.classId] == 22) {
                            this.registers[10] = this.readShort(16407);
                        }
                    } else {
                        switch (this.state) {
                            case 0: // IDLE
                                this.rotateTurret();
                                break;
                            case 1: // ATTACK
                                // The shot is created on the animation's action frame. It starts
                                // at entries 0 and 1 of bounds kind 2 and uses the current facing
                                // as its sprite action.
                                if (this.isActionFrame()) {
                                    this.copyBounds(2, Actor.scratchA);

                                    app.sprite.Actor projSprite =
                                        new app.sprite.Actor(
                                            GameData.animations[GameData.typeToSprite[
                                                GameCanvas.getTemplateIndex(this.registers[5])]]);

                                    // Create projectile
                                    new Projectile(projSprite, this.target, this,
                                        Actor.scratchA[0], Actor.scratchA[1], this.registers[7], this.registers[6]);
                                }
                                // Resetting the timer here makes the cooldown count from the end
                                // of the attack animation, not from the shot.
                                if (this.isAnimationDone()) {
                                    this.onEvent(0, true);
                                    this.attackTimer = 0;
                                }
                                break;
                            case 2:
                                this.holdPosition();
                                break;
                            case 3:
                                this.finishSelling();
                                break;
                        }
                        this.checkUnderCursor();
                    }
                    break;

                case 23: // Multi-target tower
                    if (this.hasFlag(1074266112)) {
                        this.clearFlags(1074266112);
                        this.loadStats();

                        this.registers[10] = this.readShort(16407);
                    } else {
                        // The queue is created lazily on the first tick after setup; queueTargets
                        // fills it and launchQueued empties it.
                        if (this.queue == null) {
                            this.queue = new Vector(20);
                        }

                        switch (this.state) {
                            case 0: // IDLE
                                this.queueTargets();
                                break;
                            case 1: // ATTACK
                                this.launchQueued();
                                break;
                            case 2:
                                this.holdPosition();
                                break;
                            case 3:
                                this.finishSelling();
                                break;
                        }
                        this.checkUnderCursor();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Checks whether the selector cursor is on this tower's tile.
     */
    private void checkUnderCursor() {
        // This is true only while the cursor is on the tower's cell and the selector is in mode 0
        // or 1; any other mode clears it.
        if (this.cellX == Selector.getInstance().cursorTileX &&
            this.cellY == Selector.getInstance().cursorTileY &&
            (Selector.getInstance().mode == 0 || Selector.getInstance().mode == 1)) {
            this.underCursor = true;
        } else {
            this.underCursor = false;
        }
    }

    /**
     * Damages every enemy overlapping the attack bounds.
     */
    private void attackInRange() {
        // Hits land only on the action frame. Attack bounds kind 2 go into scratchA and each
        // candidate's bounds kind 1 into scratchB. Every intersecting enemy takes register 0
        // damage, gets an effect at its box centre and is slowed.
        if (this.isActionFrame()) {
            this.copyBounds(2, Actor.scratchA);

            int i = GameCanvas.actorHead;
            Enemy enemy = null;
            byte targetMask = 0;

            if (this.hasClassFlag(64)) {
                targetMask = 32;
            }
            if (this.hasClassFlag(128)) {
                targetMask |= 0x10;
            }

            for (; i != -1; i = GameCanvas.actorNext[i]) {
                Actor other;

                if ((other = GameCanvas.actors[i]).hasClassFlag(targetMask)
                    && !other.hasFlag(-2147483616)
                    && other.state != 2) {
                    other.copyBounds(1, Actor.scratchB);

                    if (GameUtils.intersects(Actor.scratchA, Actor.scratchB)) {
                        app.sprite.Actor splash =
                            Sprite.allocActor(30);

                        if (splash != null) {
                            splash.setActionId(this.registers[6]);
                            splash.setPosition(Actor.scratchB[0] + Actor.scratchB[2] >> 1,
                                Actor.scratchB[1] + Actor.scratchB[3] >> 1);
                        }

                        (enemy = (Enemy) other).addHp(-this.registers[0]);
                        enemy.slowDown(this.registers[10], this.registers[11]);
                    }
                }
            }
        }

        if (this.isAnimationDone()) {
            this.onEvent(0, true);
            this.attackTimer = 0;
        }
    }

    /**
     * Queues targets for volley attack.
     */
    private void queueTargets() {
        // The cooldown is judged before this tick's turn, so aiming never delays the volley. With
        // register 2 at 20, the first scan happens on the 21st idle tick after a reset.
        ++this.attackTimer;
        boolean canAttack = this.attackTimer > this.registers[2];

        // Always rotate toward target (even on cooldown)
        this.acquireTarget();
        if (this.target != null) {
            int targetDir = this.directionToTarget();
            if (this.registers[7] != targetDir) {
                // The facing moves one index per tick the shorter way round the 16-step ring. From
                // 1 toward 14 the difference is -13, so it goes 1, 0, 15, 14 instead of climbing
                // through 13 steps. A difference of exactly 8 or -8 turns upward.
                int thisDir = this.registers[7] - targetDir;

                if (thisDir < -8) {
                    this.registers[7]--;
                    if (this.registers[7] < 0) {
                        this.registers[7] += 16;
                    }
                } else if (thisDir < 0) {
                    this.registers[7]++;
                    if (this.registers[7] > 15) {
                        this.registers[7] = 0;
                    }
                } else if (thisDir < 8) {
                    this.registers[7]--;
                    if (this.registers[7] < 0) {
                        this.registers[7] += 16;
                    }
                } else {
                    this.registers[7]++;
                    if (this.registers[7] > 15) {
                        this.registers[7] = 0;
                    }
                }
                // Update frame to match the new facing
                this.onEvent(0, true);
            }
        }

        if (canAttack) {
            if (Selector.getInstance().showRange && !this.isOutOfRange(
                Selector.getInstance().hoveredBuilding)) {
                // A hovered building in range is added regardless of the cap. It still takes up
                // one of the places that the enemies below are checked against.
                this.queue.addElement(Selector.getInstance().hoveredBuilding);
            }

            int j = GameCanvas.actorHead;
            byte targetMask = 0;

            if (this.hasClassFlag(64)) {
                targetMask = 32;
            }
            if (this.hasClassFlag(128)) {
                targetMask |= 0x10;
            }

            for (; j != -1; j = GameCanvas.actorNext[j]) {
                Actor actor2;

                if (!(actor2 =
                    GameCanvas.actors[j]).hasClassFlag(targetMask)
                    || actor2.hasFlag(-2147483616)
                    || actor2.state == 2) {
                    continue;
                }

                if (this.isOutOfRange(actor2)) {
                    continue;
                }

                // Register 10 caps the volley: with a cap of 3 and five enemies in range, the
                // first three in actor-list order are queued.
                if (this.registers[10] > this.queue.size()) {
                    this.queue.addElement(actor2);
                }
            }

            // The timer restarts even when nothing was queued, so an empty scan waits a full
            // cooldown before the next one. State 1 is entered only with at least one target.
            this.attackTimer = 0;
            if (this.queue.size() > 0) {
                this.onEvent(1, true);
            }
        }
    }

    /**
     * Launches queued missiles.
     */
    private void launchQueued() {
        // One projectile is made per queued actor. All start at entries 0 and 1 of bounds kind 1,
        // and each uses the direction toward its own target as its sprite action.
        if (this.isActionFrame()) {
            for (int i = 0; i < this.queue.size(); i++) {
                this.copyBounds(1, Actor.scratchA);

                app.sprite.Actor projSprite =
                    new app.sprite.Actor(GameData.animations[
                        GameData.typeToSprite[GameCanvas.getTemplateIndex(this.registers[5])]]);

                Actor target = (Actor) this.queue.elementAt(i);

                // Create volley projectile
                new Projectile(projSprite, target, this,
                    Actor.scratchA[0], Actor.scratchA[1], this.directionTo(target), this.registers[6]);
            }
        }
        if (this.isAnimationDone()) {
            this.onEvent(0, true);
            // The queue is emptied only once the animation ends, so the next scan starts empty.
            this.queue.removeAllElements();
            this.attackTimer = 0;
        }
    }

    /**
     * Returns to idle once the current animation ends.
     */
    private void holdPosition() {
        if (this.isAnimationDone()) {
            this.onEvent(0, true);
        }
    }

    /**
     * Removes the sold tower once its animation ends.
     */
    private void finishSelling() {
        if (this.isAnimationDone()) {
            this.destroy(false);
        }
    }

    /**
     * Rotates turret toward target.
     */
    private void rotateTurret() {
        // The timer grows on every idle tick, with or without a target, so the cooldown keeps
        // running while the tower has nothing to shoot.
        ++this.attackTimer;
        this.acquireTarget();

        if (this.target != null) {
            // targetDir is computed before the turn, so a tower one step off turns and fires in
            // the same tick.
            int targetDir = this.directionToTarget();
            if (this.registers[7] != targetDir) {
                int thisDir = this.registers[7] - targetDir;

                if (thisDir < -8) {
                    this.registers[7]--;
                    if (this.registers[7] < 0) {
                        this.registers[7] += 16;
                    }
                } else if (thisDir < 0) {
                    this.registers[7]++;
                    if (this.registers[7] > 15) {
                        this.registers[7] = 0;
                    }
                } else if (thisDir < 8) {
                    this.registers[7]--;
                    if (this.registers[7] < 0) {
                        this.registers[7] += 16;
                    }
                } else {
                    this.registers[7]++;
                    if (this.registers[7] > 15) {
                        this.registers[7] = 0;
                    }
                }
                this.onEvent(0, true);
            }

            boolean canAttack = this.attackTimer > this.registers[2];

            // Firing also needs the facing to match exactly. A tower that is still turning keeps
            // its timer and fires on the tick it lines up.
            if (canAttack && this.registers[7] == targetDir) {
                this.attackTimer = 0;
                this.onEvent(1, true);
            }
        }
    }

    /**
     * Calculates direction to target.
     */
    private int directionToTarget() {
        // angleBetween works on pixel positions. An angle of 100 is first below 102 at index 4,
        // giving direction 4. An angle of 349 or more falls through to 0, so direction 0 covers
        // the wrap around 360.
        int angle = GeometryUtils.angleBetween(this.posX >> 8, this.posY >> 8,
                this.target.posX >> 8, this.target.posY >> 8);

        // The first threshold above the angle gives the direction index
        for (int i = 0; i < directionAngles.length; i++) {
            if (angle < directionAngles[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Calculates direction to specific entity.
     */
    private int directionTo(Actor entity) {
        // This is the same mapping as directionToTarget, but for any actor; volleys use it so each
        // shot faces its own target.
        int angle = GeometryUtils.angleBetween(this.posX >> 8, this.posY >> 8,
                entity.posX >> 8, entity.posY >> 8);

        // The first threshold above the angle gives the direction index
        for (int i = 0; i < directionAngles.length; i++) {
            if (angle < directionAngles[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Acquires best target from priority system.
     */
    private void acquireTarget() {
        // While the selector shows ranges, a hovered building inside range overrides every other
        // choice.
        if (Selector.getInstance().showRange && !this.isOutOfRange(Selector.getInstance().hoveredBuilding)) {
            this.target = Selector.getInstance().hoveredBuilding;
            return;
        }

        int bestWaypoint = -1;
        int i = GameCanvas.actorHead;
        Actor actor = null;
        int targetX = -1;
        int targetY = -1;
        byte targetMask = 0;

        if (this.hasClassFlag(64)) {
            targetMask = 32;
        }
        if (this.hasClassFlag(128)) {
            targetMask |= 0x10;
        }

        for (;
             i != -1;
             i = GameCanvas.actorNext[i]) {
            Actor check;

            if (!(check =
                  GameCanvas.actors[i]).hasClassFlag(targetMask)
                || check.hasFlag(-2147483616)
                || check.state == 2) {
                continue;
            }

            if (this.isOutOfRange(check)) {
                continue;
            }

            // The candidate with the largest registers[0] wins. Ties are settled by the
            // candidate's own registers[1]: 0 prefers smaller x, 1 smaller y, 2 larger x and 3
            // larger y, and the stored position then follows the winner. With no eligible actor
            // the target becomes null, and rotateTurret only counts the cooldown.
            if (check.registers[0] > bestWaypoint) {
                bestWaypoint = check.registers[0];
                targetX = check.posX;
                targetY = check.posY;
                actor = check;
            } else if (check.registers[0] == bestWaypoint) {
                switch (check.registers[1]) {
                    case 0: // Leftmost
                        if (check.posX < targetX) {
                            actor = check;
                        }
                        break;
                    case 1: // Topmost
                        if (check.posY < targetY) {
                            actor = check;
                        }
                        break;
                    case 2: // Rightmost
                        if (check.posX > targetX) {
                            actor = check;
                        }
                        break;
                    case 3: // Bottommost
                        if (check.posY > targetY) {
                            actor = check;
                        }
                        break;
                }
                targetX = actor.posX;
                targetY = actor.posY;
            }
        }

        this.target = actor;
    }

    /**
     * Upgrades the tower: pays the cost and spawns the upgraded tower on the cursor tile.
     */
    public final void upgrade() {
        // The cost is taken before the spawn, whether or not the spawn yields a Tower; this tower
        // is not removed here.
        GameCanvas.money -= this.registers[3];

        Actor newTower;
        // Cursor tile (2, 1) gives pixel centre (80, 48), shifted left by 8 into the actor
        // position format.
        if ((newTower =
            Actor.spawn(
                this.registers[4],
                (((Selector.getInstance().cursorTileX << 1)
                  + 1) << 4) << 8, (((Selector.getInstance().cursorTileY << 1) + 1) << 4) <<
                8, false)) instanceof Tower) {

            // Copy rotation
            ((Tower) newTower).registers[7] = this.registers[7];

            // Accumulated cost = previous cost + upgrade cost
            ((Tower) newTower).registers[8] = this.registers[8] +
                this.registers[3];

            ((Tower) newTower).onEvent(0, true);
        }
    }

    /**
     * Checks if target is out of range.
     */
    private boolean isOutOfRange(Actor actor) {
        // Distance in pixels is compared with register 1 plus 10. With range 40, an actor 50 away
        // is in range and one 51 away is not, so targeting reaches 10 pixels past the circle that
        // drawRange draws.
        int tx = actor.posX >> 8;
        int ty = actor.posY >> 8;
        if (GeometryUtils.distanceOf((this.posX >> 8) - tx,
                (this.posY >> 8) - ty) > this.registers[1] +
                10) {
            return true;
        }
        return false;
    }

    /**
     * Sets tower visual state.
     */
    public final void onEvent(int event, boolean forceUpdate) {
        // The state always changes, even for the types that return early below.
        super.setState(event);

        // Class types 3 and 4, and the base (61), keep their frame
        if (GameData.classTypes[this.classId] == 3 ||
            GameData.classTypes[this.classId] == 4 ||
            GameData.classTypes[this.classId] == 61) {
            return;
        }

        if (forceUpdate) {
            // Events 0 and 1 index a 16-entry row by the facing in register 7, which the turning
            // code keeps between 0 and 15. Events 2 to 4 use their single frame, so event must
            // stay within the five rows.
            if (event == 0 || event == 1) {
                // States 0 and 1 use the frame for the current direction
                this.setFrame(directionFrames[event][this.registers[7]]);
            } else {
                // For other states, use first frame of that state's animation
                this.setFrame(directionFrames[event][0]);
            }
        }
    }

    /**
     * Renders tower body.
     */
    public final void draw(Graphics g) {
        // Both checks apply only here; draw2 draws the body and range even for disabled or
        // off-screen towers.
        if (this.disabled) {
            return;
        }

        if (!this.isOnScreen()) {
            return;
        }

        super.draw(g);
    }

    /**
     * Renders tower body and range.
     */
    public final void draw2(Graphics g) {
        super.draw(g);
        this.drawRange(g);
    }

    /**
     * Draws the range circle for towers with class flag 64 or 128. flashFrame advances on every
     * call, so the inner colour alternates every two draws.
     */
    public final void drawRange(Graphics g) {
        // Range indicator only shown for certain tower types
        if (this.hasClassFlag(64) || this.hasClassFlag(128)) {
            // Pulsing animation (4 cycle frames)
            this.flashFrame++;
            if (this.flashFrame >= 4) {
                this.flashFrame = 0;
            }

            // Range indicator with pulsing effect
            switch (this.flashFrame) {
                case 0:
                case 1:
                    // Outer circle
                    g.setColor(0x77AAAAAA);
                    // drawArc takes the bounding box of a circle whose radius is register 1,
                    // centred on the tower's screen position. Range 40 at pixel (100, 80) with the
                    // camera at 0 gives box (60, 40, 80, 80), and the inner circle gives (61, 41,
                    // 78, 78).
                    g.drawArc((this.posX >> 8) - Camera.targetX - this.registers[1],
                        (this.posY >> 8) - Camera.targetY - this.registers[1],
                        this.registers[1] * 2, this.registers[1] * 2, 0, 360);

                    // Inner circle - 1px smaller
                    g.setColor(0x77FF33BB);
                    g.drawArc((this.posX >> 8) - Camera.targetX - this.registers[1] + 1,
                        (this.posY >> 8) - Camera.targetY - this.registers[1] + 1,
                        (this.registers[1] - 1) * 2, (this.registers[1] - 1) * 2, 0, 360);
                    break;
                case 2:
                case 3:
                    // Outer circle
                    g.setColor(0x77AAAAAA);
                    g.drawArc((this.posX >> 8) - Camera.targetX - this.registers[1],
                        (this.posY >> 8) - Camera.targetY - this.registers[1],
                        this.registers[1] * 2, this.registers[1] * 2, 0, 360);

                    // Inner circle in the alternate color - 1px smaller
                    g.setColor(0x77FF99AA);
                    g.drawArc((this.posX >> 8) - Camera.targetX - this.registers[1] + 1,
                        (this.posY >> 8) - Camera.targetY - this.registers[1] + 1,
                        (this.registers[1] - 1) * 2, (this.registers[1] - 1) * 2, 0, 360);
                    break;
            }
        }
    }

    public final void onInit() {
        // Recomputes the tile and maxLevel with the same formulas as loadStats, using registers
        // that are already set.
        this.cellX = ((this.posX >> 8) / 16 - 1) / 2;
        this.cellY = ((this.posY >> 8) / 16 - 1) / 2;

        this.maxLevel = this.registers[4] < 0;
    }

}
