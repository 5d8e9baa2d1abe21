/*
 * Draws a tile map through an off-screen ring buffer of 256 by 352 pixels, which is 16 by 22 tiles
 * of 16 pixels each. init must run first to create the buffer. updateView then repaints only the
 * tile rows and columns that entered the view since its previous call. draw copies the 240 by 320
 * view out of the buffer, splitting the copy where it wraps. The buffer, its size and the last
 * painted range are static, so they are shared by every instance.
 */
package app.tiles;

import game.Renderable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileRenderer implements Renderable {

   private static TileRenderer instance;

   public TileMap map;

   public static int mapWidth;

   public static int mapHeight;

   private static Image buffer;

   private static Graphics bufferGraphics;

   /**
    * Inclusive tile range painted by the previous updateView; it is compared with the new range to
    * find newly exposed rows and columns.
    */
   private static int lastTileX;

   private static int lastTileXEnd;

   private static int lastTileY;

   private static int lastTileYEnd;

   private static boolean dirty = false;

   /**
    * Layer numbers compared with the loop index in redrawTiles.
    */
   private static byte LAYER_BACK = 0;

   private static byte LAYER_SPRITE = 1;

   private static byte LAYER_OVERLAY = 2;

   private static boolean scrollEnabled = true;

   public static TileRenderer getInstance() {
      if (instance == null) {
         instance = new TileRenderer(TileMap.getInstance());
      }

      return instance;
   }

   public final void setMap(TileMap map) {
      this.map = map;
   }

   private TileRenderer(TileMap map) {
      this.map = map;
   }

   public static void init() {
      mapWidth = 256;
      mapHeight = 352;
      buffer = Image.createImage(mapWidth, mapHeight);
      bufferGraphics = buffer.getGraphics();
   }

   /**
    * The range covers 16 columns and 22 rows, one more each way than the 15 by 20 tiles in a 240
    * by 320 view, so partly visible edge tiles are painted too; this matches the buffer's size
    * exactly. For example, viewX 40 gives columns 2 to 17.
    */
   public final void updateView(int viewX, int viewY, boolean forceRedraw) {
      int startX = viewX / 16;
      int endX = startX + 15;
      int startY = viewY / 16;
      int endY = startY + 20 + 1;
      // A forced redraw paints the whole range and records it, so the checks below find nothing
      // new.
      if (forceRedraw) {
         this.redrawTiles(startX, startY, endX, endY);
         lastTileX = startX;
         lastTileY = startY;
         lastTileXEnd = endX;
         lastTileYEnd = endY;
      }

      // Only redraw the columns that scrolled into view
      if (lastTileX != startX || lastTileXEnd != endX) {
         int fromX;
         int toX;
         // Scrolling right by one tile (columns 2-17 to 3-18) repaints only column 18; scrolling
         // left repaints from startX up to the old first column minus one.
         if (lastTileX < startX) {
            fromX = lastTileXEnd + 1;
            toX = endX;
         } else {
            fromX = startX;
            toX = lastTileX - 1;
         }

         this.redrawTiles(fromX, startY, toX, endY);
         lastTileX = startX;
         lastTileXEnd = endX;
      }

      // Only redraw the rows that scrolled into view
      if (lastTileY != startY || lastTileYEnd != endY) {
         int fromY;
         int toY;
         if (lastTileY < startY) {
            fromY = lastTileYEnd + 1;
            toY = endY;
         } else {
            fromY = startY;
            toY = lastTileY - 1;
         }

         this.redrawTiles(startX, fromY, endX, toY);
         lastTileY = startY;
         lastTileYEnd = endY;
      }
   }

   /**
    * Ranges are clamped to the map, so a range lying wholly outside it paints nothing.
    */
   private void redrawTiles(int startX, int startY, int endX, int endY) {
      int tile = 0;
      if (startX < 0) {
         startX = 0;
      }

      if (startY < 0) {
         startY = 0;
      }

      if (endX >= this.map.width) {
         endX = this.map.width - 1;
      }

      if (endY >= this.map.height) {
         endY = this.map.height - 1;
      }

      // The buffer wraps around in both directions
      int pixelY = startY * 16 % mapHeight;

      for (int tileY = startY; tileY <= endY; pixelY = pixelY + 16) {
         if (pixelY >= mapHeight) {
            pixelY -= mapHeight;
         }

         // Tile column 20 lands at 320 % 256 = 64, and the subtraction in the loop wraps later
         // columns the same way.
         int pixelX = startX * 16 % mapWidth;

         for (int tileX = startX; tileX <= endX; pixelX = pixelX + 16) {
            if (pixelX >= mapWidth) {
               pixelX -= mapWidth;
            }

            for (int layer = 0; layer < this.map.layerCount; layer++) {
               int cell = this.map.width * tileY + tileX;
               if (layer == LAYER_BACK) {
                  tile = this.map.backTiles[cell];
                  // Values below -1 are read as their low eight bits (-56 becomes 200); -1 stays
                  // negative and marks an empty cell that is not drawn.
                  if (tile < -1) {
                     tile &= 255;
                  }
               } else if (layer == LAYER_SPRITE) {
                  // Maps without a sprite layer skip it.
                  if (this.map.spriteTiles == null) {
                     continue;
                  }

                  tile = this.map.spriteTiles[cell];
                  if (tile < -1) {
                     tile &= 255;
                  }
               } else if (layer == LAYER_OVERLAY) {
                  if (tileX >= 0 && tileX < this.map.width && tileY >= 0 && tileY < this.map.height) {
                     tile = this.map.overlayTiles[this.map.width * tileY + tileX] & 127;
                  } else {
                     tile = 11;
                  }
               }

               if (tile >= 0) {
                  if (layer == LAYER_BACK) {
                     try {
                        // baseFlags holds two bytes per tile id, an entry index and a transform;
                        // baseGlyphs holds two bytes per entry, the glyph set and the image index.
                        // A failure is printed and leaves that cell's pixels as they were.
                        int entry = this.map.baseFlags[tile << 1] & 255;
                        byte transform = this.map.baseFlags[(tile << 1) + 1];
                        byte glyphSet = this.map.baseGlyphs[entry << 1];
                        int glyphIndex = this.map.baseGlyphs[(entry << 1) + 1] & 255;
                        TileMap.glyphs[glyphSet].draw(bufferGraphics, glyphIndex, pixelX, pixelY, 20, transform);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  } else if (layer == LAYER_SPRITE) {
                     int entry = this.map.spriteFlags[tile << 1] & 255;
                     byte transform = this.map.spriteFlags[(tile << 1) + 1];
                     byte glyphSet = this.map.spriteGlyphs[entry << 1];
                     int glyphIndex = this.map.spriteGlyphs[(entry << 1) + 1] & 255;
                     TileMap.glyphs[glyphSet].draw(bufferGraphics, glyphIndex, pixelX, pixelY, 20, transform);
                  }
               }
            }

            tileX++;
         }

         tileY++;
      }
   }

   /**
    * srcX and srcY are where the view's top-left corner falls in the buffer, and wrapX and wrapY
    * are where its far edges fall. For scrollX 100, srcX is 100 and wrapX is 340 % 256 = 84, so a
    * 156-wide piece from x 100 goes to screen x 0 and an 84-wide piece from x 0 goes to screen x
    * 156.
    */
   public final void draw(Graphics gc, int scrollX, int scrollY) {
      int srcX = 0;
      int srcY = 0;
      srcX = scrollX % mapWidth;
      int wrapX = (scrollX + 240) % mapWidth;
      srcY = scrollY % mapHeight;
      int wrapY = (scrollY + 320) % mapHeight;
      // Nothing is drawn while scrollEnabled is false.
      if (scrollEnabled) {
         // Split the blit where the view crosses the buffer's wrap edge
         if (wrapX > srcX) {
            if (wrapY > srcY) {
               drawImageRegion(gc, srcX, srcY, 240, 320, 0, 0);
            } else {
               drawImageRegion(gc, srcX, srcY, 240, 320 - wrapY, 0, 0);
               drawImageRegion(gc, srcX, 0, 240, wrapY, 0, 320 - wrapY);
            }
         } else if (wrapY > srcY) {
            drawImageRegion(gc, srcX, srcY, 240 - wrapX, 320, 0, 0);
            drawImageRegion(gc, 0, srcY, wrapX, 320, 240 - wrapX, 0);
         } else {
            drawImageRegion(gc, srcX, srcY, 240 - wrapX, 320 - wrapY, 0, 0);
            drawImageRegion(gc, srcX, 0, 240 - wrapX, wrapY, 0, 320 - wrapY);
            drawImageRegion(gc, 0, srcY, wrapX, 320 - wrapY, 240 - wrapX, 0);
            drawImageRegion(gc, 0, 0, wrapX, wrapY, 240 - wrapX, 320 - wrapY);
         }
      }
   }

   /**
    * Clipping to the destination and drawing the whole buffer shifted by dst minus src shows only
    * the wanted source region; the clip is left set afterwards.
    */
   private static void drawImageRegion(Graphics gc, int srcX, int srcY, int width, int height, int dstX, int dstY) {
      gc.setClip(dstX, dstY, width, height);
      gc.drawImage(buffer, dstX - srcX, dstY - srcY, 20);
   }
}
