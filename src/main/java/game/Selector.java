package game;

import app.engine.gfx.sprite.Actor;

import app.engine.data.GameData;

import game.world.GameMap;

import game.combat.Enemy;
import game.combat.Entity;
import game.combat.Tower;

import game.input.Input;

import app.tiles.TileMap;

import javax.microedition.lcdui.Graphics;

public final class Selector implements Renderable {

    private int  inputState    = 0x808;
    private int  pendingState;
    private int  cameraTargetY;

    private static Selector instance;

    public static int  cursorTileX;
    public static int  cursorTileY;
    public static int  cursorPixelX;
    public static int  cursorPixelY;

    private Actor       cursorSprite;
    public  int         mode;
    public  Tower       selectedObject;
    public  Enemy       hoveredBuilding;
    public  boolean     showRange;
    private Actor       rangeSprite;
    private int         blinkCounter;

    public static Selector getInstance() {
        if (instance == null) {
            instance = new Selector();
        }
        return instance;
    }

    public final void reset() {
        cursorSprite = null;
        rangeSprite  = null;
        instance     = null;
    }

    public final void paint(Graphics graphics) {
        cursorSprite.update();
        cursorSprite.paint(graphics, null);
        if (mode == 1
                && Tower.buildStats[(GameCanvas.selectedIndex << 1) + 1] <= GameCanvas.gold
                && GameMap.instance().tileAt(cursorTileX, cursorTileY) == 0) {
            blinkCounter++;
            if (blinkCounter % 10 != 0) {
                Tower.towers[GameCanvas.selectedIndex].drawPreview(graphics);
            }
            if (blinkCounter >= 100) {
                blinkCounter = 0;
            }
        }
        if (mode == 2) {
            int textX = cursorPixelX - Camera.targetX - 2;
            int textY = 0;
            if (!selectedObject.atBase) {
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
            rangeSprite.setPosition(hoveredBuilding.posX >> 8, hoveredBuilding.posY >> 8);
            rangeSprite.update();
            rangeSprite.paint(graphics, null);
        }
        Tower hovered = findTowerAt();
        if (hovered != null && hovered.selected) {
            hovered.drawRange(graphics);
        }
    }

    public final void init() {
        if (cursorSprite == null) {
            cursorSprite = new Actor(GameData.sprites[2]);
        }
        if (rangeSprite == null) {
            rangeSprite = new Actor(GameData.sprites[2]);
            rangeSprite.setAnimation(3);
        }
        // Start the cursor a few tiles beside the base, on the side facing the map's middle
        if (GameMap.instance().baseColumn() <= GameMap.instance().width / 2) {
            cursorTileX = GameMap.instance().baseColumn() + 3;
            cursorTileY = 5;
        } else {
            cursorTileX = GameMap.instance().baseColumn() - 3;
            cursorTileY = 5;
        }
        updateCursor();
        Camera.update(false);
        GameCanvas.selectedIndex = 0;
        mode = 0;
        showRange = false;
        hoveredBuilding = null;
    }

    public final void update() {
        if (GameCanvas.actorsFinished) {
            return;
        }
        if (mode == 0) {
            if (Input.isHeld(4) && cursorTileX > 0) {
                cursorTileX--;
                updateCursor();
            }
            if (Input.isHeld(8) && cursorTileX < TileMap.getInstance().columns / 2 - 1) {
                cursorTileX++;
                updateCursor();
            }
            if (Input.isHeld(1) && cursorTileY > 0) {
                cursorTileY--;
                updateCursor();
            }
            if (Input.isHeld(2) && cursorTileY < TileMap.getInstance().rows / 2 - 1) {
                cursorTileY++;
                updateCursor();
            }
            if (Input.isHeld(16384)) {
                if (GameMap.instance().tileAt(cursorTileX, cursorTileY) == 1) {
                    selectedObject = findTowerAt();
                    mode = 2;
                    if (selectedObject.atBase) {
                        cursorSprite.setAnimation(8);
                    } else if (selectedObject.registers[3] > GameCanvas.gold) {
                        cursorSprite.setAnimation(6);
                    } else {
                        cursorSprite.setAnimation(4);
                    }
                    cursorSprite.play(8);
                } else if (GameMap.instance().tileAt(cursorTileX, cursorTileY) == 0
                        || GameMap.instance().tileAt(cursorTileX, cursorTileY) == 4
                        || GameMap.instance().tileAt(cursorTileX, cursorTileY) == 2) {
                    mode = 1;
                    GameCanvas.updateShopButtons();
                } else if (GameMap.instance().tileAt(cursorTileX, cursorTileY) == 3) {
                    if (hoveredBuilding != null && findSpawnerAt() == hoveredBuilding) {
                        showRange = !showRange;
                    } else {
                        hoveredBuilding = findSpawnerAt();
                        showRange = true;
                    }
                }
            }
            if (Input.isHeld(96)) {
                mode = 1;
                GameCanvas.updateShopButtons();
                updateCursor();
                return;
            }
        } else if (mode == 1) {
            if (Input.isHeld(32)) {
                if (GameCanvas.towerCount > 0) {
                    GameCanvas.selectedIndex--;
                    if (GameCanvas.selectedIndex < 0) {
                        GameCanvas.selectedIndex = GameCanvas.towerCount - 1;
                    }
                    updateCursor();
                }
            } else if (Input.isHeld(64)) {
                if (GameCanvas.towerCount > 0) {
                    GameCanvas.selectedIndex++;
                    if (GameCanvas.selectedIndex >= GameCanvas.towerCount) {
                        GameCanvas.selectedIndex = 0;
                    }
                }
                updateCursor();
            }
            if (Input.isHeld(4)) {
                if (cursorTileX > 0) {
                    cursorTileX--;
                    updateCursor();
                }
            } else if (Input.isHeld(8)) {
                if (cursorTileX < TileMap.getInstance().columns / 2 - 1) {
                    cursorTileX++;
                    updateCursor();
                }
            } else if (Input.isHeld(1)) {
                if (cursorTileY > 0) {
                    cursorTileY--;
                    updateCursor();
                }
            } else if (Input.isHeld(2)) {
                if (cursorTileY < TileMap.getInstance().rows / 2 - 1) {
                    cursorTileY++;
                    updateCursor();
                }
            }
            if (Input.isHeld(8192)) {
                mode = 0;
                GameCanvas.updateShopButtons();
            }
            if (Input.isHeld(16384)) {
                if (GameMap.instance().tileAt(cursorTileX, cursorTileY) == 1) {
                    selectTower();
                } else if (GameMap.instance().tileAt(cursorTileX, cursorTileY) == 0) {
                    buildTower();
                } else if (GameMap.instance().tileAt(cursorTileX, cursorTileY) == 3) {
                    toggleRange();
                }
                Input.consume();
            }
        } else if (mode == 2) {
            if (cursorSprite.animation == 6 && selectedObject.registers[3] <= GameCanvas.gold) {
                cursorSprite.setAnimation(4);
            }
            if (Input.isHeld(1)) {
                if (!selectedObject.atBase && selectedObject.registers[3] <= GameCanvas.gold) {
                    selectedObject.loadDialog();
                    selectedObject.destroy(false);
                    mode = 1;
                    cursorSprite.setAnimation(0);
                    cursorSprite.setFlags(8);
                } else {
                    mode = 1;
                    cursorSprite.setAnimation(0);
                    cursorSprite.setFlags(8);
                }
            } else if (Input.isHeld(2)) {
                sellTower();
            } else if (Input.isHeld(12) || Input.isHeld(8192)) {
                mode = 1;
                cursorSprite.setAnimation(0);
                cursorSprite.setFlags(8);
            }
        }
    }

    private static Tower findTowerAt() {
        int cursor = GameCanvas.actorHead;
        Tower result = null;
        while (cursor != -1) {
            Entity actor = GameCanvas.actors[cursor];
            if (actor instanceof Tower) {
                Tower tower = (Tower) actor;
                if (!tower.disabled && tower.lifeTime == cursorTileX && tower.subState == cursorTileY) {
                    return tower;
                }
            }
            cursor = GameCanvas.actorNext[cursor];
        }
        return result;
    }

    private static Enemy findSpawnerAt() {
        int cursor = GameCanvas.actorHead;
        Enemy result = null;
        while (cursor != -1) {
            Entity actor = GameCanvas.actors[cursor];
            if (actor instanceof Enemy) {
                Enemy enemy = (Enemy) actor;
                if (enemy.path != null) {
                    for (int i = 0; i < enemy.path.length / 2 && enemy.path[i << 1] != -1; i++) {
                        if (enemy.path[i << 1] == cursorTileX && enemy.path[(i << 1) + 1] == cursorTileY) {
                            return enemy;
                        }
                    }
                }
            }
            cursor = GameCanvas.actorNext[cursor];
        }
        return result;
    }

    public final void updateCursor() {
        cursorPixelX = ((cursorTileX << 1) + 1 << 4);
        cursorPixelY = ((cursorTileY << 1) + 1 << 4);
        cursorSprite.setPosition(cursorPixelX, cursorPixelY);
        if (mode == 2) {
            return;
        }
        int tile = GameMap.instance().tileAt(cursorTileX, cursorTileY);
        if (tile == 0) {
            cursorSprite.setAnimation(0);
        } else if (tile == 1) {
            cursorSprite.setAnimation(0);
        } else if (tile == 2 || tile == 4) {
            cursorSprite.setAnimation(1);
        } else if (tile == 3) {
            cursorSprite.setAnimation(2);
        }
        if (GameCanvas.selectedIndex >= 0) {
            Tower.towers[GameCanvas.selectedIndex].posX = cursorPixelX << 8;
            Tower.towers[GameCanvas.selectedIndex].posY = cursorPixelY << 8;
        }
    }

    public final void scrollCamera() {
        int camera = 0;
        int inputX = inputState & 0xFF;
        camera |= inputX;
        inputX = (inputState & 0xFF00) >> 8;
        camera |= inputX << 8;
        if ((camera & 0x10000000) == 0 && (camera & 0x20000000) == 0) {
            cameraTargetY = cursorPixelY - (((camera & 0xFF) - 8) * 20);
        }
        int inputY = ((camera & 0xFF00) - 2048 >> 8) * 15;
        int scrollX = cursorPixelX - (-inputY);
        if ((camera & 0x40000000) != 0 || (camera & 0x20000000) != 0) {
            scrollX    = Camera.viewX;
            cameraTargetY = Camera.viewY;
        }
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
        if (selectedObject.atBase) {
            cursorSprite.setAnimation(8);
        } else if (selectedObject.registers[3] > GameCanvas.gold) {
            cursorSprite.setAnimation(6);
        } else {
            cursorSprite.setAnimation(4);
        }
        cursorSprite.play(8);
    }

    public static void buildTower() {
        int cost = Tower.buildStats[(GameCanvas.selectedIndex << 1) + 1];
        if (GameCanvas.gold >= cost) {
            GameCanvas.gold -= cost;
            Tower tower = (Tower) Entity.spawn(
                    Tower.buildStats[GameCanvas.selectedIndex << 1],
                    (((cursorTileX << 1) + 1 << 4) << 8),
                    (((cursorTileY << 1) + 1 << 4) << 8),
                    false);
            tower.onEvent(2, true);
            tower.registers[8] = cost;
            tower.registers[7] = 0;
            GameMap.instance().setTile(
                    getInstance().cursorTileX,
                    getInstance().cursorTileY, 1);
        }
    }

    public final void toggleRange() {
        if (hoveredBuilding != null && findSpawnerAt() == hoveredBuilding) {
            showRange = !showRange;
        } else {
            hoveredBuilding = findSpawnerAt();
            showRange = true;
        }
    }

    public final void sellTower() {
        GameCanvas.gold += selectedObject.registers[8] / 2;
        selectedObject.onEvent(3, true);
        GameMap.instance().setTile(
                getInstance().cursorTileX,
                getInstance().cursorTileY, 0);
        mode = 1;
        cursorSprite.setAnimation(0);
        cursorSprite.setFlags(8);
    }
}
