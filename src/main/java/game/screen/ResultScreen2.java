/*
 * Shows the level-win tally. onEnter computes the total, updates the unlock flags and best score
 * in SaveManager.mapData, and saves. update then reveals the tally lines over successive frames,
 * driven by a tick counter. After the tally, a popup for the opened challenge mode and then one
 * for a new record may appear, each blocking other input until dismissed. With no popup open,
 * input 20480 or a continue tap heads to the next level via screen 3, while input 8192 or a leave
 * tap releases resources and goes to screen 0.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import game.SaveManager;
import game.combat.Tower;
import game.input.Input;
import game.core.TextTable;
import app.data.GameData;
import app.sprite.SpriteData;
import app.ui.Cursor;
import app.ui.PagedText;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen2 implements Screen {
   private static ResultScreen2 instance;
   private Cursor background = new Cursor(7, 1);
   private PagedText titleLabel = new PagedText(7, 2);
   private PagedText savedLabel;
   private PagedText killedLabel;
   private PagedText moneyLabel;
   private PagedText perfectLabel;
   private PagedText totalLabel;
   private int tick;
   private boolean perfect;
   private boolean newRecord;
   private int totalScore;
   /**
    * Set when this win first opens the second mode of level 0; this triggers the challenge popup.
    */
   private boolean unlocked;
   private MessageBox refreshPopup;
   private MessageBox challengePopup;
   /**
    * Screen-specific tap areas for GameUtils.inRect: row 0 continues and row 1 leaves, and
    * commonButtons rows 0 and 1 do the same.
    */
   private static int[][] buttons = new int[][]{{9, 276, 89, 285, 0}, {168, 268, 219, 286, 1}};

   private ResultScreen2() {
      this.titleLabel.setAlign((byte)0);
      this.titleLabel.layoutText(TextTable.getInstance().get("GAME_WIN"));
      this.savedLabel = new PagedText(7, 4);
      this.savedLabel.spacing = 20;
      this.savedLabel.setAlign((byte)0);
      this.killedLabel = new PagedText(7, 5);
      this.killedLabel.spacing = 20;
      this.killedLabel.setAlign((byte)0);
      this.moneyLabel = new PagedText(7, 6);
      this.moneyLabel.spacing = 20;
      this.moneyLabel.setAlign((byte)0);
      this.perfectLabel = new PagedText(7, 7);
      this.perfectLabel.spacing = 20;
      this.perfectLabel.setAlign((byte)0);
      this.totalLabel = new PagedText(7, 3);
      this.totalLabel.spacing = 20;
      this.totalLabel.setAlign((byte)0);
   }

   public static ResultScreen2 getInstance() {
      if (instance == null) {
         instance = new ResultScreen2();
      }

      return instance;
   }

   public final void update() {
      // The score lines are revealed piece by piece as the tick advances.
      ++this.tick;
      // The tick is raised before the switch, so the first frame after onEnter sees 1 and case 0
      // is not reached from there. Each stage lasts three frames and lays out the same text on
      // each.
      switch(this.tick) {
         case 0:
         case 1:
         case 2:
            this.savedLabel.layoutText("Saved ");
            break;
         case 3:
         case 4:
         case 5:
            this.savedLabel.layoutText("Saved " + GameCanvas.lives);
            break;
         case 6:
         case 7:
         case 8:
            this.savedLabel.layoutText("Saved " + GameCanvas.lives + "*");
            break;
         case 9:
         case 10:
         case 11:
            this.savedLabel.layoutText("Saved " + GameCanvas.lives + "*100");
            break;
         case 12:
         case 13:
         case 14:
            // For example, 12 lives show "Saved 12*100=1200".
            this.savedLabel.layoutText("Saved " + GameCanvas.lives + "*100=" + GameCanvas.lives * 100);
            break;
         case 15:
         case 16:
         case 17:
            this.killedLabel.layoutText("Killed ");
            break;
         case 18:
         case 19:
         case 20:
            this.killedLabel.layoutText("Killed " + GameCanvas.score);
            break;
         case 21:
         case 22:
         case 23:
            this.moneyLabel.layoutText("Money ");
            break;
         case 24:
         case 25:
         case 26:
            this.moneyLabel.layoutText("Money " + GameCanvas.money);
            break;
         case 27:
         case 28:
         case 29:
            this.moneyLabel.layoutText("Money " + GameCanvas.money + "*5");
            break;
         case 30:
         case 31:
         case 32:
            this.moneyLabel.layoutText("Money " + GameCanvas.money + "*5=" + GameCanvas.money * 5);
            break;
         // Without a perfect run, this label stays as onExit left it: blank.
         case 33:
         case 34:
         case 35:
            if (this.perfect) {
               this.perfectLabel.layoutText("Perfect 500");
            }
            break;
         case 36:
         case 37:
         case 38:
            this.totalLabel.layoutText("Total " + this.totalScore);
            break;
         case 45:
         case 46:
            if (this.challengePopup == null && this.unlocked) {
               this.challengePopup = new MessageBox("Challange Mode Opened");
            }

            // Holding tick at 45 makes the next increment give 46, and this case resets it. The
            // sequence therefore waits here until the popup is dismissed, which sets tick to 49.
            if (this.unlocked) {
               this.tick = 45;
            }
            break;
         // Reached at most once per visit: after dismissal, tick 49 becomes 50, or without an
         // unlock the count passes 50 on its way up. After that, the clamp keeps the tick at 55
         // and 56.
         case 50:
            if (this.newRecord) {
               this.refreshPopup = new MessageBox("Refresh Record");
            }
      }

      if (this.tick >= 55) {
         this.tick = 55;
      }

      // The challenge popup takes precedence over the record popup. Inputs reach the navigation
      // below only when neither is open, even while lines are still being revealed.
      if (this.challengePopup != null) {
         if (Input.isPressed(8192) || Input.isPressed(20480)) {
            this.challengePopup = null;
            this.tick = 49;
         }

      } else if (this.refreshPopup != null) {
         if (Input.isPressed(20480) || Input.isPressed(8192)) {
            this.refreshPopup = null;
         }

      } else {
         if (Input.isPressed(20480)) {
            SpriteData.glyphs = GameData.glyphs;
            // The level advances and screen 3 is set only before the last level; on the last level
            // only SpriteData.glyphs is reassigned.
            if (GameCanvas.levelIndex < GameData.levelCount - 1) {
               ++GameCanvas.levelIndex;
               GameCanvas.setScreen(3);
            }
         } else if (Input.isPressed(8192)) {
            GameCanvas.releaseResources(true);
            GameCanvas.setScreen(0);
         }

      }
   }

   /**
    * Blanking the labels matters because each stage writes only its own line, and perfectLabel is
    * written only on a perfect run. Without this, old text would carry into the next visit.
    */
   public final void onExit() {
      this.challengePopup = null;
      this.refreshPopup = null;
      this.savedLabel.layoutText("");
      this.killedLabel.layoutText("");
      this.moneyLabel.layoutText("");
      this.perfectLabel.layoutText("");
      this.totalLabel.layoutText("");
   }

   public final void onEnter() {
      this.tick = 0;
      this.newRecord = false;
      // A run is perfect when it ends with the lives stored at index difficulty * 2 + 1 of
      // Tower.startStats; difficulty 2 checks index 5.
      this.perfect = GameCanvas.lives == Tower.startStats[(GameCanvas.difficulty << 1) + 1];
      // Read before this level's second-mode flag is set to 1 below, so only the first win on
      // level 0 sets unlocked.
      if (GameCanvas.levelIndex == 0 && SaveManager.mapData[0][1] == 0) {
         this.unlocked = true;
      } else {
         this.unlocked = false;
      }

      // For 10 lives, score 350, money 40 and a perfect run: 1000 + 350 + 200 + 500 = 2050.
      this.totalScore = GameCanvas.lives * 100 + GameCanvas.score + GameCanvas.money * 5 + (this.perfect ? 500 : 0);
      if (GameCanvas.levelIndex < GameData.levelCount - 1) {
         SaveManager.mapData[GameCanvas.levelIndex + 1][0] = 1;
      }

      SaveManager.mapData[GameCanvas.levelIndex][1] = 1;
      // Only a strictly higher total replaces the stored best in this mode's score column, 2 or 3.
      if (SaveManager.mapData[GameCanvas.levelIndex][GameCanvas.infiniteMode + 2] < this.totalScore) {
         this.newRecord = true;
         SaveManager.mapData[GameCanvas.levelIndex][GameCanvas.infiniteMode + 2] = this.totalScore;
      }

      SaveManager.saveGame(false);
   }

   public final void draw(Graphics g) {
      this.background.paint(g);
      this.savedLabel.paint(g);
      this.killedLabel.paint(g);
      this.moneyLabel.paint(g);
      this.perfectLabel.paint(g);
      this.totalLabel.paint(g);
      this.titleLabel.paint(g);
      if (this.challengePopup != null) {
         this.challengePopup.draw(g);
      }

      if (this.refreshPopup != null) {
         this.refreshPopup.draw(g);
      }

   }

   public final void onPointer(int x, int y, byte action) {
      if (action == 0) {
         if (this.challengePopup != null) {
            // Any popup button dismisses the popup, and the return keeps that tap from also
            // hitting the buttons below.
            for(int i = 0; i < Screen.popupButtons.length; ++i) {
               if (GameUtils.inRect(x, y, Screen.popupButtons[i])) {
                  this.challengePopup = null;
                  this.tick = 49;
                  return;
               }
            }
         }

         if (this.refreshPopup != null) {
            for(int i = 0; i < Screen.popupButtons.length; ++i) {
               if (GameUtils.inRect(x, y, Screen.popupButtons[i])) {
                  this.refreshPopup = null;
                  return;
               }
            }
         }

         // A tap sets screen 3 even on the last level, where levelIndex is left unchanged.
         if (GameUtils.inRect(x, y, buttons[0]) || GameUtils.inRect(x, y, Screen.commonButtons[0])) {
            SpriteData.glyphs = GameData.glyphs;
            if (GameCanvas.levelIndex < GameData.levelCount - 1) {
               ++GameCanvas.levelIndex;
            }

            GameCanvas.setScreen(3);
         } else if (GameUtils.inRect(x, y, buttons[1]) || GameUtils.inRect(x, y, Screen.commonButtons[1])) {
            GameCanvas.releaseResources(true);
            GameCanvas.setScreen(0);
         }
      }

   }
}
