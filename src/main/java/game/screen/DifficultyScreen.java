package game.screen;

import game.GameCanvas;
import game.input.Input;
import app.ui.Cursor;
import app.ui.PagedText;

import javax.microedition.lcdui.Graphics;

public final class DifficultyScreen implements Screen {
   private static DifficultyScreen instance;
   private byte selected;

   private DifficultyScreen() {
   }

   public static DifficultyScreen getInstance() {
      if (instance == null) {
         instance = new DifficultyScreen();
      }

      return instance;
   }

   public final void update() {
      if (Input.isPressed(20480)) {
         GameCanvas.difficulty = this.selected;
         GameCanvas.setScreen(3);
      } else if (Input.isPressed(8192)) {
         GameCanvas.setScreen(12);
      } else if (Input.isPressed(1)) {
         --this.selected;
         if (this.selected < 0) {
            this.selected = 2;
         }

         // This screen never creates its cursor or labels.
         ((Cursor)null).select(this.selected);
      } else if (Input.isPressed(2)) {
         ++this.selected;
         if (this.selected >= 3) {
            this.selected = 0;
         }

         ((Cursor)null).select(this.selected);
      }

   }

   public final void onExit() {
   }

   public final void onEnter() {
      this.selected = 0;
   }

   public final void draw(Graphics g) {
      GameCanvas.clearScreen(g, 0);
      ((Cursor)null).paint(g);
      ((PagedText)null).paint(g);
      ((PagedText)null).paint(g);
      ((PagedText)null).paint(g);
   }

   public final void onPointer(int x, int y, byte action) {
   }
}
