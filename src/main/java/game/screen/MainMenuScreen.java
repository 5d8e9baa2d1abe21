/*
 * Runs the main menu: five labelled entries chosen by inputs 1 and 2 or by taps, plus two modal
 * popups, one confirming quit and one offering to continue a saved level. While a popup flag is
 * set, update and onPointer handle only that popup's answers. Choosing entry 0 first loads the
 * save, or builds a fresh progress table when loading fails, and then decides where to go. onEnter
 * loads the background and banner and starts sound 0, while onExit releases them, so draw needs
 * onEnter to have run first.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import game.SaveManager;
import game.input.Input;
import game.core.TextTable;
import app.data.GameData;
import app.sound.SoundPlayer;
import app.ui.Cursor;
import app.ui.PagedText;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen implements Screen {
   private static MainMenuScreen instance;
   /**
    * Each row holds a tap area for GameUtils.inRect and the menu index it maps to; index 4 belongs
    * to aboutLabel.
    */
   private static int[][] buttons = new int[][]{{125, 162, 231, 195, 0}, {131, 199, 231, 234, 1}, {123, 237, 231, 272, 2}, {129, 281, 231, 312, 3}, {125, 124, 231, 158, 4}};
   private Cursor cursor;
   private PagedText playLabel;
   private PagedText optionsLabel;
   private PagedText helpLabel;
   private PagedText quitLabel;
   private PagedText aboutLabel;
   private int selectedIndex;
   /**
    * These two flags decide which popup is modal. update tests continueShown first, while
    * onPointer tests quitConfirmShown first.
    */
   private boolean quitConfirmShown;
   private boolean continueShown;
   private MessageBox quitPopup;
   private MessageBox continuePopup;
   /**
    * Field initializers run before the constructor body, so the split names are ready there. The
    * labels keep the text present at the first getInstance call, and fewer than five pieces throws
    * ArrayIndexOutOfBoundsException.
    */
   private String[] menuItems = GameUtils.splitByString(TextTable.getInstance().get("MAIN_MENU"), "|");
   /**
    * Static, and shared across visits: onExit sets it to null and onEnter reloads it.
    */
   private static Image backgroundImage;

   private MainMenuScreen() {
      this.cursor = new Cursor(0, 1);
      this.cursor.setCount(1);
      this.cursor.highlighted = true;
      this.playLabel = new PagedText(0, 2);
      this.playLabel.setAlign((byte)0);
      this.playLabel.layoutText(this.menuItems[0]);
      this.optionsLabel = new PagedText(0, 4);
      this.optionsLabel.setAlign((byte)0);
      this.optionsLabel.layoutText(this.menuItems[1]);
      this.helpLabel = new PagedText(0, 5);
      this.helpLabel.setAlign((byte)0);
      this.helpLabel.layoutText(this.menuItems[2]);
      this.quitLabel = new PagedText(0, 6);
      this.quitLabel.setAlign((byte)0);
      this.quitLabel.layoutText(this.menuItems[3]);
      this.aboutLabel = new PagedText(0, 3);
      this.aboutLabel.setAlign((byte)0);
      this.aboutLabel.layoutText(this.menuItems[4]);
   }

   public static MainMenuScreen getInstance() {
      if (instance == null) {
         instance = new MainMenuScreen();
      }

      return instance;
   }

   public final void update() {
      if (this.continueShown) {
         if (Input.isPressed(20480)) {
            // Accepting the continue offer sets GameCanvas.stage to 1 before switching to screen
            // 3; declining goes to screen 12.
            GameCanvas.stage = 1;
            GameCanvas.setScreen(3);
         } else if (Input.isPressed(8192)) {
            GameCanvas.setScreen(12);
         }

      } else if (this.quitConfirmShown) {
         if (Input.isPressed(20480)) {
            // Accepting the quit popup clears GameCanvas.running, and declining only hides the
            // popup.
            GameCanvas.running = false;
         } else if (Input.isPressed(8192)) {
            this.quitConfirmShown = false;
         }

      } else if (Input.isPressed(20480)) {
         this.activateSelected();
      } else if (Input.isPressed(1)) {
         // Wraps over 0..4: from 0 a step back gives 4, and from 4 a step forward gives 0.
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = 4;
         }

         this.cursor.select(this.selectedIndex);
      } else if (Input.isPressed(2)) {
         ++this.selectedIndex;
         if (this.selectedIndex > 4) {
            this.selectedIndex = 0;
         }

         this.cursor.select(this.selectedIndex);
      }

   }

   private void activateSelected() {
      switch(this.selectedIndex) {
         case 0:
            // When loadGame returns false, a fresh table is built with one row per level and four
            // columns. Only level 0's first column is 1, so only level 0 is open in the first mode
            // and every score starts at 0.
            if (!SaveManager.loadGame()) {
               SaveManager.mapData = new int[GameData.levelCount][4];

               for(int i = 0; i < SaveManager.mapData.length; ++i) {
                  if (i == 0) {
                     SaveManager.mapData[i][0] = 1;
                     SaveManager.mapData[i][1] = 0;
                     SaveManager.mapData[i][2] = 0;
                     SaveManager.mapData[i][3] = 0;
                  } else {
                     SaveManager.mapData[i][0] = 0;
                     SaveManager.mapData[i][1] = 0;
                     SaveManager.mapData[i][2] = 0;
                     SaveManager.mapData[i][3] = 0;
                  }
               }

               GameCanvas.setScreen(12);
            } else if (SaveManager.isLevelSaved()) {
               this.continuePopup = new MessageBox(TextTable.getInstance().get("MAIN_MENU_CONTINUE"));
               this.continueShown = true;
            } else {
               GameCanvas.setScreen(12);
            }
            break;
         case 1:
            GameCanvas.setScreen(9);
            break;
         case 2:
            GameCanvas.setScreen(10);
            break;
         case 3:
            this.quitConfirmShown = true;
            if (this.quitPopup == null) {
               this.quitPopup = new MessageBox(TextTable.getInstance().get("MAIN_MENU_QUIT"));
            }
            break;
         case 4:
            GameCanvas.setScreen(14);
      }

   }

   /**
    * Dropping the images here pairs with the null checks in onEnter, which reload them on the next
    * entry; the banner follows the index last chosen on LanguageScreen.
    */
   public final void onExit() {
      this.continuePopup = null;
      this.quitPopup = null;
      backgroundImage = null;
      SoundPlayer.stop(0);
      GameCanvas.bottomImage = null;
   }

   public final void onEnter() {
      if (backgroundImage == null) {
         backgroundImage = GameUtils.loadImage("mainMenu");
      }

      if (GameCanvas.bottomImage == null) {
         LanguageScreen.loadBanner();
      }

      this.continueShown = false;
      this.quitConfirmShown = false;
      this.cursor.select(this.selectedIndex);
      SoundPlayer.play(0, -1);
   }

   public final void draw(Graphics g) {
      GameCanvas.clearScreen(g, 0);
      // Anchor 3 is HCENTER | VCENTER, so the background is centred at 120,160. Centring the
      // banner at height / 2 + 2 puts its top edge 2 pixels down; a 40-pixel banner is centred at
      // y 22.
      int height = GameCanvas.bottomImage.getHeight();
      g.drawImage(backgroundImage, 120, 160, 3);
      g.drawImage(GameCanvas.bottomImage, 120, height / 2 + 2, 3);
      this.cursor.paint(g);
      this.playLabel.paint(g);
      this.optionsLabel.paint(g);
      this.helpLabel.paint(g);
      this.quitLabel.paint(g);
      this.aboutLabel.paint(g);
      if (this.quitConfirmShown) {
         this.quitPopup.draw(g);
      }

      if (this.continueShown) {
         this.continuePopup.draw(g);
      }

   }

   public final void onPointer(int x, int y, byte action) {
      // A tap reaches at most one layer: the quit popup, the continue popup or the menu buttons,
      // each acting only on action 0.
      if (this.quitConfirmShown) {
         if (action == 0) {
            for(int i = 0; i < Screen.popupButtons.length; ++i) {
               if (GameUtils.inRect(x, y, Screen.popupButtons[i])) {
                  // Button value 0 accepts the popup; any other value declines it.
                  int j = Screen.popupButtons[i][4];
                  if (j == 0) {
                     GameCanvas.running = false;
                  } else {
                     this.quitConfirmShown = false;
                  }
               }
            }
         }
      } else if (this.continueShown) {
         if (action == 0) {
            for(int i = 0; i < Screen.popupButtons.length; ++i) {
               if (GameUtils.inRect(x, y, Screen.popupButtons[i])) {
                  int j = Screen.popupButtons[i][4];
                  if (j == 0) {
                     GameCanvas.stage = 1;
                     GameCanvas.setScreen(3);
                  } else {
                     GameCanvas.setScreen(12);
                  }
               }
            }
         }
      } else if (action == 0) {
         for(int i = 0; i < buttons.length; ++i) {
            if (GameUtils.inRect(x, y, buttons[i])) {
               int j = buttons[i][4];
               // The first tap selects an entry, and a second tap on the same entry activates it.
               if (j == this.selectedIndex) {
                  this.activateSelected();
               } else {
                  this.selectedIndex = j;
                  this.cursor.select(this.selectedIndex);
               }
            }
         }
      }

   }
}
