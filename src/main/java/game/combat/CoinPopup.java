/*
 * Floating coin rewards: spawn adds a popup at a screen position to a shared static list,
 * updateAll moves each popup up 3 pixels and drops it on its fifth update, and drawAll draws the
 * coin frame images[10] 8 pixels left of the value. loadImages must run before drawAll, since
 * images is only filled there.
 */
package game.combat;

import game.GameUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CoinPopup {

  private int         value;
  private int         posX;
  private int         posY;
  private int         frames;

  private static Image[] images;

  private static Vector  popups    = new Vector();

  public static void spawn(int val, int x, int y) {
    CoinPopup cp = new CoinPopup(val, x, y);
    popups.addElement(cp);
  }

  public static void drawAll(Graphics g) {
    final int sz = popups.size();
    for (int i = 0 ; i < sz ; i++) {
      final CoinPopup cp = (CoinPopup) popups.elementAt(i);
      g.drawImage(images[10], cp.posX - 8, cp.posY, 0);
      GameUtils.drawNumber(g, cp.value, cp.posX, cp.posY, 0);
    }
  }

  public static void updateAll() {
    final int sz = popups.size();
    // backwards, so a removal does not skip the next popup
    for (int i = sz - 1; i >= 0; i--) {
      final CoinPopup cp = (CoinPopup) popups.elementAt(i);
      cp.posY = cp.posY - 3;
      cp.frames++;
      // A popup thus lives for 5 updates and rises 15 pixels in all.
      if (cp.frames >= 5) {
        popups.removeElementAt(i);
      }
    }
  }

  public static void loadImages() {
    images = new Image[11];
    Image img = GameUtils.loadImage("goldnum");

    final int frameWidth = img.getWidth() / 11;
    final int frameHeight = img.getHeight();

    for (int i = 0 ; i < 11 ; i++) {
      images[i] = Image.createImage(img, frameWidth * i, 0, frameWidth, frameHeight, Sprite.TRANS_NONE);
    }
  }

  private CoinPopup(int val, int x, int y) {
    this.value = val;
    this.posX = x;
    this.posY = y;
    this.frames = 0;
  }
}
