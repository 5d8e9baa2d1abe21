package app.tiles;

import app.Glyph;
import app.data.GameData;

/**
 * The level's tile layers, built from map.bin. "map L1 L2 ..." starts the map of those levels,
 * "glyph g" names the tile glyph, "path x0 y0 x1 y1 ..." lists the path's corner cells and each
 * "row" line gives one row of 32-px cells: '.' free, '#' path, 'x' blocked. A cell is 2x2 tiles.
 */
public final class TileMap {
    private static TileMap instance;
    /** The lines of the map file, kept between levels. */
    public static String[] cache;
    public static Glyph[] glyphs;

    /** Size in 16-px tiles and in pixels. */
    public int width, height, pixelWidth, pixelHeight;
    public int layerCount;
    public byte[] backTiles, spriteTiles, overlayTiles;
    /** Per tile: glyph entry and transform; per entry: glyph and frame. */
    public byte[] baseFlags, baseGlyphs, spriteFlags, spriteGlyphs;

    public static TileMap getInstance() {
        if (instance == null) {
            instance = new TileMap();
        }
        return instance;
    }

    public static TileMap create() {
        return getInstance();
    }

    public final void load(int level, String path) {
        // The file is read once, so a different path on a later call has no effect.
        if (cache == null) {
            cache = GameData.readLines(path);
        }
        int first = 0;
        for (int i = 0; i < cache.length; i++) {
            if (cache[i].startsWith("map ")) {
                short[] levels = GameData.parseShorts(cache[i], 1);
                for (int j = 0; j < levels.length; j++) {
                    if (levels[j] == level) {
                        first = i;
                    }
                }
            }
        }
        int glyph = 0;
        short[] corners = new short[0];
        StringBuffer rows = new StringBuffer();
        int columns = 0, rowCount = 0;
        for (int i = first + 1; i < cache.length && !cache[i].startsWith("map "); i++) {
            if (cache[i].startsWith("glyph ")) {
                glyph = GameData.parseShorts(cache[i], 1)[0];
            } else if (cache[i].startsWith("path ")) {
                corners = GameData.parseShorts(cache[i], 1);
            } else if (cache[i].startsWith("row ")) {
                String row = cache[i].substring(4).trim();
                // The width comes from the last row, so all rows must be the same length.
                columns = row.length();
                rowCount++;
                rows.append(row);
            }
        }
        // Each 32-px cell is 2x2 tiles of 16 px. Example: 10 columns give 20 tiles and 320 px.
        width = columns * 2;
        height = rowCount * 2;
        pixelWidth = width * 16;
        pixelHeight = height * 16;
        layerCount = 1;
        backTiles = new byte[width * height];
        // the cell grid for GameMap: columns, rows, cell types, corner count, corners
        byte[] cells = new byte[3 + columns * rowCount + corners.length];
        cells[0] = (byte) columns;
        cells[1] = (byte) rowCount;
        for (int c = 0; c < columns * rowCount; c++) {
            char kind = rows.charAt(c);
            int tile = kind == '#' ? 1 : kind == 'x' ? 2 : 0;
            // Tile values are 0 free, 1 path and 2 blocked. The grid stores them as 0, 2 and 4.
            cells[2 + c] = (byte) (tile == 1 ? 2 : tile == 2 ? 4 : 0);
            int tx = c % columns * 2, ty = c / columns * 2;
            backTiles[ty * width + tx] = backTiles[ty * width + tx + 1] = (byte) tile;
            backTiles[(ty + 1) * width + tx] = backTiles[(ty + 1) * width + tx + 1] = (byte) tile;
        }
        // The count is in points: 8 numbers give 4.
        cells[2 + columns * rowCount] = (byte) (corners.length / 2);
        for (int p = 0; p < corners.length; p++) {
            cells[3 + columns * rowCount + p] = (byte) corners[p];
        }
        // Tile value n uses entry n with transform 0, and entry n is frame n of the tile glyph.
        baseFlags = new byte[] {0, 0, 1, 0, 2, 0};
        baseGlyphs = new byte[] {(byte) glyph, 0, (byte) glyph, 1, (byte) glyph, 2};
        // The glyph must be loaded before the table is handed out.
        GameData.loadGlyph(glyph);
        glyphs = GameData.glyphs;
        GameData.mapLayer0 = backTiles;
        GameData.mapLayer3 = cells;
    }

    public final void release(boolean full) {
        backTiles = spriteTiles = overlayTiles = null;
        baseFlags = baseGlyphs = spriteFlags = spriteGlyphs = null;
        if (full) {
            // The map file cache is kept even on a full release.
            glyphs = null;
        }
    }
}
