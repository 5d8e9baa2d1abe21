/*
 * Lets the player pick one of five entries by key or tap, then loads the text table and level 0.
 * It picks the score, wave and banner images for that index and switches to screen 2. The chosen
 * index lives in a public static field, so loadBanner can later reload the banner alone;
 * MainMenuScreen does this when its banner has been released.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import game.input.Input;
import game.core.TextTable;
import app.data.GameData;
import app.ui.Cursor;

import javax.microedition.lcdui.Graphics;

public final class LanguageScreen implements Screen {
   private Cursor cursor = new Cursor(10, 1);
   /**
    * Index 0..4, kept static so it outlives this screen and can be read by loadBanner.
    */
   public static int selectedIndex;
   private static LanguageScreen instance;
   /**
    * Each row holds four values passed to GameUtils.inRect as the tap area, then the index that
    * area selects.
    */
   private static int[][] buttons = new int[][]{{50, 66, 195, 99, 0}, {50, 106, 195, 140, 1}, {50, 144, 195, 178, 2}, {50, 183, 195, 214, 3}, {50, 221, 195, 254, 4}};

   public static LanguageScreen getInstance() {
      if (instance == null) {
         instance = new LanguageScreen();
      }

      return instance;
   }

   private LanguageScreen() {
      this.cursor.setCount(1);
   }

   public final void update() {
      if (Input.isPressed(2)) {
         // Wraps forward: from 4, the step gives 5, which becomes 0.
         ++selectedIndex;
         if (selectedIndex >= 5) {
            selectedIndex = 0;
         }

         this.cursor.select(selectedIndex);
      } else if (Input.isPressed(1)) {
         --selectedIndex;
         if (selectedIndex < 0) {
            selectedIndex = 4;
         }

         this.cursor.select(selectedIndex);
      } else if (Input.isPressed(20480)) {
         applySelection();
      }

   }

   private static void applySelection() {
      TextTable.getInstance().load();
      GameData.loadLevel(0);
      // Images load only while scoreImage is null. Once a set is loaded, a later call keeps it and
      // only the text and level are reloaded.
      if (GameCanvas.scoreImage == null) {
         switch(selectedIndex) {
            case 0:
               GameCanvas.scoreImage = GameUtils.loadImage("score");
               GameCanvas.waveImage = GameUtils.loadImage("wave");
               GameCanvas.bottomImage = GameUtils.loadImage("en_240");
               break;
            // Index 1 shares the score image and banner with index 0 and differs only in its wave
            // image.
            case 1:
               GameCanvas.scoreImage = GameUtils.loadImage("score");
               GameCanvas.waveImage = GameUtils.loadImage("wave_fra");
               GameCanvas.bottomImage = GameUtils.loadImage("en_240");
               break;
            case 2:
               GameCanvas.scoreImage = GameUtils.loadImage("score_it");
               GameCanvas.waveImage = GameUtils.loadImage("wave_it");
               GameCanvas.bottomImage = GameUtils.loadImage("it_240");
               break;
            case 3:
               GameCanvas.scoreImage = GameUtils.loadImage("score_ger");
               GameCanvas.waveImage = GameUtils.loadImage("wave_ger");
               GameCanvas.bottomImage = GameUtils.loadImage("ge_240");
               break;
            case 4:
               GameCanvas.scoreImage = GameUtils.loadImage("score_sp");
               GameCanvas.waveImage = GameUtils.loadImage("wave_sp");
               GameCanvas.bottomImage = GameUtils.loadImage("sp_240");
         }
      }

      GameCanvas.setScreen(2);
   }

   public final void onExit() {
   }

   public final void onEnter() {
      selectedIndex = 0;
   }

   public final void draw(Graphics g) {
      GameCanvas.clearScreen(g, 0);
      this.cursor.paint(g);
   }

   public final void onPointer(int x, int y, byte action) {
      int i;
      // Only action 0 is handled. A tap on the entry already selected applies it, and a tap on
      // another entry only selects it.
      if (action == 0) {
         for(i = 0; i < buttons.length; ++i) {
            if (GameUtils.inRect(x, y, buttons[i])) {
               int j = buttons[i][4];
               if (selectedIndex == j) {
                  applySelection();
               } else {
                  selectedIndex = j;
                  this.cursor.select(selectedIndex);
               }
               break;
            }
         }

         // commonButtons[0] applies the current selection whether or not a list entry was hit.
         if (GameUtils.inRect(x, y, Screen.commonButtons[0])) {
            applySelection();
         }
      }

   }

   /**
    * Reloads just the banner for the current index, using the same names as applySelection. An
    * index outside 0..4 leaves bottomImage unchanged.
    */
   public static void loadBanner() {
      switch(selectedIndex) {
         case 0:
            GameCanvas.bottomImage = GameUtils.loadImage("en_240");
            break;
         case 1:
            GameCanvas.bottomImage = GameUtils.loadImage("en_240");
            break;
         case 2:
            GameCanvas.bottomImage = GameUtils.loadImage("it_240");
            break;
         case 3:
            GameCanvas.bottomImage = GameUtils.loadImage("ge_240");
            break;
         case 4:
            GameCanvas.bottomImage = GameUtils.loadImage("sp_240");
      }

   }
}
