/*
 * Shows three choices whose labels come from one text entry split on "|", and moves the selection
 * with inputs 1 and 2. Input 20480 stores the choice in GameCanvas.difficulty and switches to
 * screen 3, while input 8192 goes to screen 12 instead.
 */
package game.screen;

import game.GameCanvas;
import game.GameUtils;
import game.core.TextTable;
import game.input.Input;
import app.ui.Cursor;
import app.ui.PagedText;

import javax.microedition.lcdui.Graphics;

public final class DifficultyScreen implements Screen {
   private static DifficultyScreen instance;
   /**
    * Index of the highlighted entry, kept in 0..2 by the wrap in update and reset to 0 by onEnter.
    */
   private byte selected;
   private Cursor cursor = new Cursor(11, 1);
   private PagedText[] labels = new PagedText[3];

   private DifficultyScreen() {
      this.cursor.setCount(1);
      // The labels are laid out once here, so they keep the text the table holds at the first
      // getInstance call. Fewer than three pieces throws ArrayIndexOutOfBoundsException.
      String[] names = GameUtils.splitByString(TextTable.getInstance().get("DIFFICULTY"), "|");
      for (int i = 0; i < 3; i++) {
         this.labels[i] = new PagedText(11, 2 + i);
         this.labels[i].setAlign((byte)0);
         this.labels[i].layoutText(names[i]);
      }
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
         // Wraps around: from 0, a step back gives -1, which becomes 2.
         --this.selected;
         if (this.selected < 0) {
            this.selected = 2;
         }

         this.cursor.select(this.selected);
      } else if (Input.isPressed(2)) {
         ++this.selected;
         if (this.selected >= 3) {
            this.selected = 0;
         }

         this.cursor.select(this.selected);
      }

   }

   public final void onExit() {
   }

   public final void onEnter() {
      this.selected = 0;
      this.cursor.select(this.selected);
   }

   public final void draw(Graphics g) {
      GameCanvas.clearScreen(g, 0);
      this.cursor.paint(g);
      this.labels[0].paint(g);
      this.labels[1].paint(g);
      this.labels[2].paint(g);
   }

   public final void onPointer(int x, int y, byte action) {
   }
}
