/*
 * Lets the player step through levels 0..9 and toggle between two modes. For each pair it shows
 * the stored score, a hint when the pair is locked and a row of tower icons, and it starts the
 * level only if it is unlocked. Level and mode live in GameCanvas.levelIndex and
 * GameCanvas.infiniteMode; key and tap handlers both change them and then call refreshLabels to
 * rebuild the text. Per level, SaveManager.mapData holds an unlock flag at the mode's column and a
 * score at column mode + 2. The icons are cut from one strip on entry and released on exit.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import game.SaveManager;
import game.input.Input;
import game.core.TextTable;
import app.ui.Cursor;
import app.ui.PagedText;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectScreen implements Screen {
   private static LevelSelectScreen instance;
   /**
    * Each row holds a tap area for GameUtils.inRect and an action: 0 is the previous level, 1 the
    * next level, and 2 or 3 toggle the mode.
    */
   private static int[][] buttons = new int[][]{{94, 87, 150, 114, 0}, {94, 182, 150, 218, 1}, {30, 45, 71, 71, 2}, {171, 45, 213, 71, 3}};
   private Cursor cursor = new Cursor(2, 1);
   private PagedText titleLabel = new PagedText(2, 2);
   private PagedText scoreLabel;
   private PagedText modeLabel;
   private PagedText hintLabel;
   private Cursor leftArrow;
   private Cursor rightArrow;
   private Cursor modeLeftArrow;
   private Cursor modeRightArrow;
   /**
    * Seven frames cut from the icon strip; null while the screen is not shown.
    */
   private Image[] levelIcons;
   /**
    * One row per level, listing the levelIcons frames drawn for it from left to right.
    */
   private static int[][] iconSequence;

   private LevelSelectScreen() {
      this.titleLabel.setAlign((byte)0);
      this.scoreLabel = new PagedText(2, 3);
      this.scoreLabel.setAlign((byte)0);
      this.leftArrow = new Cursor(2, 4);
      this.rightArrow = new Cursor(2, 8);
      this.modeLeftArrow = new Cursor(2, 7);
      this.modeRightArrow = new Cursor(2, 9);
      this.modeLabel = new PagedText(2, 5);
      this.modeLabel.setAlign((byte)0);
      this.hintLabel = new PagedText(2, 6);
      this.hintLabel.setAlign((byte)0);
   }

   public static LevelSelectScreen getInstance() {
      if (instance == null) {
         instance = new LevelSelectScreen();
      }

      return instance;
   }

   public final void update() {
      if (Input.isPressed(1)) {
         // Clamps rather than wraps, so the index stays in 0..9.
         if (GameCanvas.levelIndex > 0) {
            --GameCanvas.levelIndex;
         }

         this.refreshLabels();
      } else if (Input.isPressed(2)) {
         if (GameCanvas.levelIndex < 9) {
            ++GameCanvas.levelIndex;
         }

         this.refreshLabels();
      } else if (Input.isPressed(4) || Input.isPressed(8)) {
         // Flips 0 to 1 and any other value to 0.
         GameCanvas.infiniteMode = (byte)(GameCanvas.infiniteMode == 0 ? 1 : 0);
         this.refreshLabels();
      }

      // Checked apart from the navigation chain, so a frame with both inputs pressed both moves
      // and starts.
      if (Input.isPressed(20480)) {
         startLevel();
      } else if (Input.isPressed(8192)) {
         GameCanvas.setScreen(2);
      }

   }

   private void refreshLabels() {
      this.titleLabel.layoutText(TextTable.getInstance().get("LEVEL_SELECT") + " " + (GameCanvas.levelIndex + 1));
      // Mode 0 reads column 2 and mode 1 reads column 3; for example, level 4 in mode 1 shows
      // mapData[4][3].
      this.scoreLabel.layoutText(TextTable.getInstance().get("LEVEL_SELECT_SCORE") + " " + SaveManager.mapData[GameCanvas.levelIndex][GameCanvas.infiniteMode + 2]);
      if (GameCanvas.infiniteMode == 0) {
         this.modeLabel.layoutText(TextTable.getInstance().get("MODE_STORY"));
      } else {
         this.modeLabel.layoutText(TextTable.getInstance().get("MODE_CHALL"));
      }

      // Exactly one of these three arrows is lit: modeRightArrow at the first level, rightArrow at
      // the last, and modeLeftArrow in between.
      if (GameCanvas.levelIndex <= 0) {
         this.modeRightArrow.highlighted = true;
         this.rightArrow.highlighted = false;
         this.modeLeftArrow.highlighted = false;
      } else if (GameCanvas.levelIndex == 9) {
         this.modeRightArrow.highlighted = false;
         this.rightArrow.highlighted = true;
         this.modeLeftArrow.highlighted = false;
      } else {
         this.modeRightArrow.highlighted = false;
         this.rightArrow.highlighted = false;
         this.modeLeftArrow.highlighted = true;
      }

      if (SaveManager.mapData[GameCanvas.levelIndex][GameCanvas.infiniteMode] == 0) {
         this.hintLabel.layoutText(TextTable.getInstance().get("LEVEL_SELECT_UNOPENED"));
      } else {
         this.hintLabel.layoutText("");
      }

   }

   private static void startLevel() {
      // A flag of 1 is needed to start; any other value does nothing. With no save record this
      // goes to screen 16, otherwise to screen 13.
      if (SaveManager.mapData[GameCanvas.levelIndex][GameCanvas.infiniteMode] == 1) {
         if (!SaveManager.hasSaveRecord()) {
            GameCanvas.setScreen(16);
         } else {
            GameCanvas.setScreen(13);
         }

      }
   }

   public final void onExit() {
      this.levelIcons = null;
   }

   public final void onEnter() {
      this.refreshLabels();
      // levelIcons is null after onExit, so the strip is sliced again on each entry. A strip 210
      // pixels wide gives frames 30 pixels wide at x 0, 30, 60 and so on.
      if (this.levelIcons == null) {
         this.levelIcons = new Image[7];
         Image icons = GameUtils.loadImage("towericon");
         int iconWidth = icons.getWidth() / 7;
         int iconHeight = icons.getHeight();

         for(int i = 0; i < 7; ++i) {
            // Transform 0 copies each region unrotated.
            this.levelIcons[i] = Image.createImage(icons, i * iconWidth, 0, iconWidth, iconHeight, 0);
         }
      }

   }

   public final void draw(Graphics g) {
      GameCanvas.clearScreen(g, 0);
      this.cursor.paint(g);
      this.titleLabel.paint(g);
      this.scoreLabel.paint(g);
      this.leftArrow.paint(g);
      this.rightArrow.paint(g);
      this.modeLeftArrow.paint(g);
      this.modeRightArrow.paint(g);
      this.modeLabel.paint(g);
      int count = iconSequence[GameCanvas.levelIndex].length;
      // Centres the row on x 120 with a 30-pixel step: four icons start at 120 - 60 = 60 and sit
      // at 60, 90, 120 and 150.
      int x = 120 - count * 30 / 2;

      short y = this.leftArrow.bounds.y;
      for(int i = 0; i < count; ++i) {
         // Anchor 20 is TOP | LEFT, so x and y give each icon's top-left corner.
         g.drawImage(this.levelIcons[iconSequence[GameCanvas.levelIndex][i]], x, y, 20);
         x += 30;
      }

      this.hintLabel.paint(g);
   }

   public final void onPointer(int x, int y, byte action) {
      int k;
      int i;
      int j;
      if (action == 0) {
         for(i = 0; i < buttons.length; ++i) {
            if (GameUtils.inRect(x, y, buttons[i])) {
               j = buttons[i][4];
               if (j == 0) {
                  if (GameCanvas.levelIndex > 0) {
                     --GameCanvas.levelIndex;
                  }

                  this.refreshLabels();
               } else if (j == 1) {
                  if (GameCanvas.levelIndex < 9) {
                     ++GameCanvas.levelIndex;
                  }

                  this.refreshLabels();
               } else if (j == 2 || j == 3) {
                  GameCanvas.infiniteMode = (byte)(GameCanvas.infiniteMode == 0 ? 1 : 0);
                  this.refreshLabels();
               }
            }
         }

         // For commonButtons, action 0 starts the level and any other action returns to screen 2.
         for(k = 0; k < Screen.commonButtons.length; ++k) {
            if (GameUtils.inRect(x, y, Screen.commonButtons[k])) {
               j = Screen.commonButtons[k][4];
               if (j == 0) {
                  startLevel();
               } else {
                  GameCanvas.setScreen(2);
               }
            }
         }
      }

   }

   static {
      iconSequence = new int[][]{{0, 2}, {0, 1, 2}, {0, 1, 2, 3}, {0, 1, 2, 3}, {0, 1, 2, 3, 5}, {0, 1, 2, 3, 5}, {0, 1, 2, 3, 5}, {0, 1, 2, 3, 5}, {0, 1, 2, 3}, {0, 1, 3, 5}, {0, 1, 2, 5}, {0, 1, 2, 3, 5}};
   }
}
