package game.core;

import app.data.GameData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The level's grid of 32-px cells (0 free, 1 tower, 2 path, 3 building, 4 blocked) and the path
 * the enemies walk, from corner cell to corner cell.
 */
public final class GameMap {
    private static GameMap instance;
    /** Size in cells. */
    public int width, height;
    private byte[] cells;
    private byte[] corners;

    public static GameMap getInstance() {
        if (instance == null) {
            instance = new GameMap();
        }
        return instance;
    }

    /** Takes the cells and the path of the loaded map (GameData.mapLayer3). */
    public final void init() {
        byte[] layer = GameData.mapLayer3;
        width = layer[0];
        height = layer[1];
        cells = new byte[width * height];
        System.arraycopy(layer, 2, cells, 0, cells.length);
        corners = new byte[layer[2 + cells.length] * 2];
        System.arraycopy(layer, 3 + cells.length, corners, 0, corners.length);
    }

    /** Restart: the cells as the map has them. */
    public final void reset() {
        init();
    }

    public final void clear() {
        cells = null;
        corners = null;
        width = height = 0;
    }

    public final void save(DataOutputStream out) throws IOException {
        out.writeShort(cells.length);
        out.write(cells);
    }

    public final void load(DataInputStream in) throws IOException {
        cells = new byte[in.readShort()];
        in.readFully(cells);
    }

    public final int getTileType(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 4;
        }
        return cells[y * width + x];
    }

    public final void setTile(int x, int y, int type) {
        cells[y * width + x] = (byte) type;
    }

    /** Column of the base, the path's last cell. */
    public final int baseColumn() {
        return corners[corners.length - 2];
    }

    public final int getStartX() {
        return corners[0];
    }

    public final int getStartY() {
        return corners[1];
    }

    /** Direction from corner i to the next (0 left, 1 up, 2 right, 3 down), -1 after the last. */
    public final int getDirection(int i) {
        if ((i + 1) * 2 >= corners.length) {
            return -1;
        }
        int dx = corners[i * 2 + 2] - corners[i * 2];
        int dy = corners[i * 2 + 3] - corners[i * 2 + 1];
        if (dx != 0) {
            return dx < 0 ? 0 : 2;
        }
        return dy < 0 ? 1 : 3;
    }

    /** Whether a walker heading from corner i has come to corner i + 1; (px, py) as the walker spawns, 10 px below the centre. */
    public final boolean reachedWaypoint(int i, int px, int py) {
        int direction = getDirection(i);
        if (direction < 0) {
            return true;
        }
        int cx = corners[i * 2 + 2] * 32 + 16;
        int cy = corners[i * 2 + 3] * 32 + 16 + 10;
        switch (direction) {
            case 0: return px <= cx;
            case 1: return py <= cy;
            case 2: return px >= cx;
            default: return py >= cy;
        }
    }
}
