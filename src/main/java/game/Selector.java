/*
 * Drives the map cursor, which moves over a grid of 32-pixel cells. It reads each cell's type from
 * GameMap and, by mode, browses (0), builds from the shop (1) or acts on a chosen tower (2).
 * update reads keys and calls buildTower, selectTower, sellTower or toggleRange. paint draws the
 * cursor, a blinking build preview, upgrade and sell prices and range overlays. Towers and enemies
 * are found by walking GameCanvas's actor list. enterSelectMode must run before paint or update,
 * because it creates the sprites they use.
 */
package game;


import app.data.GameData;

import game.core.GameMap;

import game.combat.Enemy;
import game.combat.Actor;
import game.combat.Tower;

import game.input.Input;

import app.tiles.TileMap;

import javax.microedition.lcdui.Graphics;

public final class Selector implements Renderable {

    /**
     * The low byte and the next byte are offsets biased by 8; at 0x808 both are 8, so scrollCamera
     * centres the view exactly on the cursor.
     */
    private int  inputState    = 0x808;
    private int  pendingState;
    private int  cameraTargetY;

    private static Selector instance;

    /**
     * Cell coordinates; each cell spans 2 by 2 tiles, so they run up to TileMap width/2 - 1 and
     * height/2 - 1.
     */
    public static int  cursorTileX;
    public static int  cursorTileY;
    /**
     * Pixel centre of the cursor cell, (cell*2+1)*16, so cell 3 sits at pixel 112.
     */
    public static int  cursorPixelX;
    public static int  cursorPixelY;

    private app.sprite.Actor cursorSprite;
    public  int         mode;
    /**
     * Tower acted on in mode 2, chosen by selectTower or by the mode-0 fire key.
     */
    public  Tower       selectedObject;
    /**
     * Enemy whose path covers the cell last picked on a type-3 cell; its range sprite is drawn
     * while showRange is true.
     */
    public  Enemy       hoveredBuilding;
    public  boolean     showRange;
    private app.sprite.Actor rangeSprite;
    private int         blinkCounter;

    public static Selector getInstance() {
        if (instance == null) {
            instance = new Selector();
        }
        return instance;
    }

    /**
     * Dropping the instance makes the next getInstance build a fresh Selector with default mode
     * and input state.
     */
    public final void reset() {
        cursorSprite = null;
        rangeSprite  = null;
        instance     = null;
    }

    public final void paint(Graphics graphics) {
        cursorSprite.update();
        cursorSprite.draw(graphics, null);
        // The build preview shows only when the selected shop entry is affordable (its cost sits
        // in the odd buildStats slot) and the cell has type 0.
        if (mode == 1
                && Tower.buildStats[(GameCanvas.selectedShop << 1) + 1] <= GameCanvas.money
                && GameMap.getInstance().getTileType(cursorTileX, cursorTileY) == 0) {
            blinkCounter++;
            // The preview is skipped one frame in ten to make it blink; the counter wraps at 100.
            if (blinkCounter % 10 != 0) {
                Tower.towers[GameCanvas.selectedShop].draw2(graphics);
            }
            if (blinkCounter >= 100) {
                blinkCounter = 0;
            }
        }
        if (mode == 2) {
            // Map pixels minus the camera corner give screen pixels; the upgrade price is drawn 32
            // pixels above the cursor and the sell value, half of registers[8], 34 pixels below.
            int textX = cursorPixelX - Camera.targetX - 2;
            int textY = 0;
            if (!selectedObject.maxLevel) {
                textY = cursorPixelY - Camera.targetY - 32;
                GameUtils.drawText(graphics,
                        new StringBuffer().append(selectedObject.registers[3]).append("").toString(),
                        textX, textY, 20, 0xFFFF00, 0);
            }
            textY = cursorPixelY - Camera.targetY + 34;
            GameUtils.drawText(graphics,
                    new StringBuffer().append(selectedObject.registers[8] / 2).append("").toString(),
                    textX, textY, 20, 0xFFFF00, 0);
        }
        if (showRange) {
            // Actor positions are 8.8 fixed point, so shifting right by 8 gives pixels.
            rangeSprite.setPosition(hoveredBuilding.posX >> 8, hoveredBuilding.posY >> 8);
            rangeSprite.update();
            rangeSprite.draw(graphics, null);
        }
        Tower hovered = findTowerAt();
        if (hovered != null && hovered.underCursor) {
            hovered.drawRange(graphics);
        }
    }

    public final void enterSelectMode() {
        if (cursorSprite == null) {
            // Sprites are created once and reused on later calls; the range sprite runs action 3.
            cursorSprite = new app.sprite.Actor(GameData.animations[2]);
        }
        if (rangeSprite == null) {
            rangeSprite = new app.sprite.Actor(GameData.animations[2]);
            rangeSprite.startAction(3);
        }
        // Start the cursor a few tiles beside the base, on the side facing the map's middle
        if (GameMap.getInstance().baseColumn() <= GameMap.getInstance().width / 2) {
            cursorTileX = GameMap.getInstance().baseColumn() + 3;
            cursorTileY = 5;
        } else {
            cursorTileX = GameMap.getInstance().baseColumn() - 3;
            cursorTileY = 5;
        }
        updateCursor();
        // Snaps the camera to the current view centre without easing.
        Camera.update(false);
        GameCanvas.selectedShop = 0;
        mode = 0;
        showRange = false;
        hoveredBuilding = null;
    }

    public final void update() {
        // No input is handled while a dialog is open.
        if (GameCanvas.dialogShown) {
            return;
        }
        if (mode == 0) {
            // In mode 0 every direction key is tested separately, so two keys can move the cursor
            // diagonally in one frame.
            if (Input.isPressed(4) && cursorTileX > 0) {
                cursorTileX--;
                updateCursor();
            }
            if (Input.isPressed(8) && cursorTileX < TileMap.getInstance().width / 2 - 1) {
                cursorTileX++;
                updateCursor();
            }
            if (Input.isPressed(1) && cursorTileY > 0) {
                cursorTileY--;
                updateCursor();
            }
            if (Input.isPressed(2) && cursorTileY < TileMap.getInstance().height / 2 - 1) {
                cursorTileY++;
                updateCursor();
            }
            // Fire acts by cell type, as the later helpers do: a tower opens mode 2 with cursor
            // action 8 at max level, 6 when the upgrade is unaffordable, or 4 otherwise; types 0,
            // 4 and 2 open the shop; type 3 picks or toggles a path overlay.
            if (Input.isPressed(16384)) {
                if (GameMap.getInstance().getTileType(cursorTileX, cursorTileY) == 1) {
                    // Relies on a type-1 cell holding an enabled tower; buildTower sets that type
                    // when it places one.
                    selectedObject = findTowerAt();
                    mode = 2;
                    if (selectedObject.maxLevel) {
                        cursorSprite.startAction(8);
                    } else if (selectedObject.registers[3] > GameCanvas.money) {
                        cursorSprite.startAction(6);
                    } else {
                        cursorSprite.startAction(4);
                    }
                    cursorSprite.setFlags(8);
                } else if (GameMap.getInstance().getTileType(cursorTileX, cursorTileY) == 0
                        || GameMap.getInstance().getTileType(cursorTileX, cursorTileY) == 4
                        || GameMap.getInstance().getTileType(cursorTileX, cursorTileY) == 2) {
                    mode = 1;
                    GameCanvas.refreshShop();
                } else if (GameMap.getInstance().getTileType(cursorTileX, cursorTileY) == 3) {
                    if (hoveredBuilding != null && findSpawnerAt() == hoveredBuilding) {
                        showRange = !showRange;
                    } else {
                        hoveredBuilding = findSpawnerAt();
                        showRange = true;
                    }
                }
            }
            if (Input.isPressed(96)) {
                mode = 1;
                GameCanvas.refreshShop();
                updateCursor();
                return;
            }
        } else if (mode == 1) {
            // The shop index wraps: with shopCount 3, stepping back from 0 gives 2, and stepping
            // forward from 2 gives 0.
            if (Input.isPressed(32)) {
                if (GameCanvas.shopCount > 0) {
                    GameCanvas.selectedShop--;
                    if (GameCanvas.selectedShop < 0) {
                        GameCanvas.selectedShop = GameCanvas.shopCount - 1;
                    }
                    updateCursor();
                }
            } else if (Input.isPressed(64)) {
                if (GameCanvas.shopCount > 0) {
                    GameCanvas.selectedShop++;
                    if (GameCanvas.selectedShop >= GameCanvas.shopCount) {
                        GameCanvas.selectedShop = 0;
                    }
                }
                updateCursor();
            }
            // Here the direction keys are chained with else, so at most one moves the cursor per
            // frame.
            if (Input.isPressed(4)) {
                if (cursorTileX > 0) {
                    cursorTileX--;
                    updateCursor();
                }
            } else if (Input.isPressed(8)) {
                if (cursorTileX < TileMap.getInstance().width / 2 - 1) {
                    cursorTileX++;
                    updateCursor();
                }
            } else if (Input.isPressed(1)) {
                if (cursorTileY > 0) {
                    cursorTileY--;
                    updateCursor();
                }
            } else if (Input.isPressed(2)) {
                if (cursorTileY < TileMap.getInstance().height / 2 - 1) {
                    cursorTileY++;
                    updateCursor();
                }
            }
            if (Input.isPressed(8192)) {
                mode = 0;
                GameCanvas.refreshShop();
            }
            // Fire acts on the cell without leaving mode 1; Input.reset keeps the same press from
            // triggering again.
            if (Input.isPressed(16384)) {
                if (GameMap.getInstance().getTileType(cursorTileX, cursorTileY) == 1) {
                    selectTower();
                } else if (GameMap.getInstance().getTileType(cursorTileX, cursorTileY) == 0) {
                    buildTower();
                } else if (GameMap.getInstance().getTileType(cursorTileX, cursorTileY) == 3) {
                    toggleRange();
                }
                Input.reset();
            }
        } else if (mode == 2) {
            // Switches the cursor from action 6, used when the upgrade cost exceeded money, to
            // action 4 once money catches up.
            if (cursorSprite.actionId == 6 && selectedObject.registers[3] <= GameCanvas.money) {
                cursorSprite.startAction(4);
            }
            if (Input.isPressed(1)) {
                // Upgrades only when the tower is not at max level and is affordable; either way
                // the tower is deselected and mode returns to 1.
                if (!selectedObject.maxLevel && selectedObject.registers[3] <= GameCanvas.money) {
                    selectedObject.upgrade();
                    selectedObject.destroy(false);
                    mode = 1;
                    cursorSprite.startAction(0);
                    cursorSprite.setFlags(8);
                } else {
                    mode = 1;
                    cursorSprite.startAction(0);
                    cursorSprite.setFlags(8);
                }
            } else if (Input.isPressed(2)) {
                sellTower();
            } else if (Input.isPressed(12) || Input.isPressed(8192)) {
                mode = 1;
                cursorSprite.startAction(0);
                cursorSprite.setFlags(8);
            }
        }
    }

    /**
     * Walks the actor list from actorHead through actorNext until -1 and returns the first enabled
     * tower on the cursor cell, or null if there is none.
     */
    private static Tower findTowerAt() {
        int cursor = GameCanvas.actorHead;
        while (cursor != -1) {
            Actor actor = GameCanvas.actors[cursor];
            if (actor instanceof Tower) {
                Tower tower = (Tower) actor;
                if (!tower.disabled && tower.cellX == cursorTileX && tower.cellY == cursorTileY) {
                    return tower;
                }
            }
            cursor = GameCanvas.actorNext[cursor];
        }
        return null;
    }

    private static Enemy findSpawnerAt() {
        int cursor = GameCanvas.actorHead;
        while (cursor != -1) {
            Actor actor = GameCanvas.actors[cursor];
            if (actor instanceof Enemy) {
                Enemy enemy = (Enemy) actor;
                if (enemy.path != null) {
                    // path holds x,y cell pairs and ends at the array end or at an x of -1; for
                    // example {3,5,4,5,-1,0} matches cells (3,5) and (4,5).
                    for (int i = 0; i < enemy.path.length / 2 && enemy.path[i << 1] != -1; i++) {
                        if (enemy.path[i << 1] == cursorTileX && enemy.path[(i << 1) + 1] == cursorTileY) {
                            return enemy;
                        }
                    }
                }
            }
            cursor = GameCanvas.actorNext[cursor];
        }
        return null;
    }

    public final void updateCursor() {
        // Cell 5 gives (5*2+1)*16 = 176, the pixel centre of that 32-pixel cell.
        cursorPixelX = ((cursorTileX << 1) + 1 << 4);
        cursorPixelY = ((cursorTileY << 1) + 1 << 4);
        cursorSprite.setPosition(cursorPixelX, cursorPixelY);
        // In mode 2 the cursor keeps its tower action, so only its position changes.
        if (mode == 2) {
            return;
        }
        int tile = GameMap.getInstance().getTileType(cursorTileX, cursorTileY);
        if (tile == 0) {
            cursorSprite.startAction(0);
        } else if (tile == 1) {
            cursorSprite.startAction(0);
        } else if (tile == 2 || tile == 4) {
            cursorSprite.startAction(1);
        } else if (tile == 3) {
            cursorSprite.startAction(2);
        }
        // The selected shop tower is the preview that paint draws; it follows the cursor in 8.8
        // fixed point.
        if (GameCanvas.selectedShop >= 0) {
            Tower.towers[GameCanvas.selectedShop].posX = cursorPixelX << 8;
            Tower.towers[GameCanvas.selectedShop].posY = cursorPixelY << 8;
        }
    }

    public final void scrollCamera() {
        int camera = 0;
        int inputX = inputState & 0xFF;
        camera |= inputX;
        inputX = (inputState & 0xFF00) >> 8;
        camera |= inputX << 8;
        if ((camera & 0x10000000) == 0 && (camera & 0x20000000) == 0) {
            // Vertical centre is the cursor pixel minus (low byte - 8) * 20.
            cameraTargetY = cursorPixelY - (((camera & 0xFF) - 8) * 20);
        }
        // Subtraction binds before the shift, so this is (second byte - 8) * 15, which is added to
        // cursorPixelX below.
        int inputY = ((camera & 0xFF00) - 2048 >> 8) * 15;
        int scrollX = cursorPixelX - (-inputY);
        if ((camera & 0x40000000) != 0 || (camera & 0x20000000) != 0) {
            scrollX    = Camera.viewX;
            cameraTargetY = Camera.viewY;
        }
        // Only sets the view centre; Camera.update applies it to the window.
        Camera.setView(scrollX, cameraTargetY);
        if ((camera & 0x2000000) == 0 && (camera & 0x4000000) == 0
                && (camera & 0x8000000) == 0 && (camera & 0x10000000) == 0
                && (camera & 0x40000000) == 0 && (camera & 0x20000000) == 0) {
            pendingState = 0;
        }
    }

    public final void selectTower() {
        selectedObject = findTowerAt();
        mode = 2;
        if (selectedObject.maxLevel) {
            cursorSprite.startAction(8);
        } else if (selectedObject.registers[3] > GameCanvas.money) {
            cursorSprite.startAction(6);
        } else {
            cursorSprite.startAction(4);
        }
        cursorSprite.setFlags(8);
    }

    /**
     * Even buildStats slots hold the type passed to Actor.spawn and odd slots hold the cost, so
     * shop 2 spawns buildStats[4] for buildStats[5]; nothing happens when money is short.
     */
    public static void buildTower() {
        int cost = Tower.buildStats[(GameCanvas.selectedShop << 1) + 1];
        if (GameCanvas.money >= cost) {
            GameCanvas.money -= cost;
            Tower tower = (Tower) Actor.spawn(
                    Tower.buildStats[GameCanvas.selectedShop << 1],
                    (((cursorTileX << 1) + 1 << 4) << 8),
                    (((cursorTileY << 1) + 1 << 4) << 8),
                    false);
            tower.onEvent(2, true);
            // Stores the price paid; paint shows half of it and sellTower refunds that half.
            tower.registers[8] = cost;
            tower.registers[7] = 0;
            // Marks the cell as type 1, so fire on it later selects this tower instead of
            // building.
            GameMap.getInstance().setTile(
                    cursorTileX,
                    cursorTileY, 1);
        }
    }

    /**
     * Picking the same path cell again toggles the overlay; any other cell switches to the enemy
     * whose path covers it and shows its overlay.
     */
    public final void toggleRange() {
        if (hoveredBuilding != null && findSpawnerAt() == hoveredBuilding) {
            showRange = !showRange;
        } else {
            hoveredBuilding = findSpawnerAt();
            showRange = true;
        }
    }

    public final void sellTower() {
        // Integer half of the price paid, so a cost of 75 refunds 37.
        GameCanvas.money += selectedObject.registers[8] / 2;
        selectedObject.onEvent(3, true);
        // Sets the cell back to type 0 so it can be built on again.
        GameMap.getInstance().setTile(
                cursorTileX,
                cursorTileY, 0);
        mode = 1;
        cursorSprite.startAction(0);
        cursorSprite.setFlags(8);
    }
}
