/*
 * Keeps a fixed table of up to ten on-screen boxes in static state, so every caller shares the
 * same slots. addBox fits a requested size around an anchor point on a 240x320 screen and claims
 * the first free slot. Each frame, paintBoxes walks every slot and either draws the box or
 * advances its opening or closing animation, and removeBox frees a slot. Each slot's integer state
 * selects what paintBoxes does, and drawBox renders one of three styles: line rings, line rings
 * shifted by the camera target, or a filled panel with an optional arrow. loadImages has to run
 * before boxes of style 0 or 2 are painted, since drawBox reads the corner images.
 */
package app.ui;

import game.Camera;
import game.GameUtils;
import game.Renderable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BorderBoxes
        implements Renderable {
    /**
     * Slot being painted. paintBoxes sets it before each drawBox call, so the arrow code in
     * drawBox, which reads this instead of its index argument, sees the same slot.
     */
    private static int currentIndex = 0;
    private static int borderColor = 6432559;
    private static int fillColor = 16381393;
    public static int tag = 2134722905;
    /**
     * Animation steps run per paintBoxes call. Only the last of them is drawn, so an opening or
     * closing box moves two steps per frame.
     */
    private static int frames = 2;
    // per box: [0] state, [1..4] x, y, width, height, [5] data, [6..7] animation steps,
    // [8] drawn flag, [9] previous state, [10..11] anchor point, [12] arrow flag, [13] style
    public static int[][] boxes = new int[10][14];
    /**
     * Corner pieces in this order: top-left, bottom-left, top-right (a mirrored copy of top-left),
     * bottom-right, then an arrow. loadImages fills them.
     */
    private static Image[] borderImages;
    /**
     * Scratch triangle for the speech arrow: the tip x,y followed by the two base corners, reused
     * on each draw.
     */
    private static int[] tempPoints = new int[6];
    /**
     * Length in pixels of the arrow base along the box edge.
     */
    private static short arrowSize = 10;

    /**
     * Clamps the requested size, places the box next to the anchor (x, y) and stores it in the
     * first slot whose state is 0. Returns that slot, or -1 when all ten are in use. The stored
     * state is 1, so the box is drawn at full size on the next paint; the arrow flag is 0 and the
     * style is 2. Only x, y, w, h and data are read.
     */
    public static int addBox(int kind, int x, int y, int w, int h, int flags, int data, boolean animated, int option) {
        if (w >= 230) {
            w = 230;
        }

        if (h >= 310) {
            h = 310;
        }

        // Wide boxes get a height cap of 230; tall or square ones get a width cap of 225.
        if (w > h) {
            if (h >= 230) {
                h = 230;
            }

            if (w >= 305) {
                w = 305;
            }
        } else if (w >= 225) {
            w = 225;
        }

        int rightX = x + 5;
        int boxX;
        int boxW;
        int boxY;
        int boxH;
        // Tall or square boxes sit beside the anchor: to its right when x is at most 120,
        // otherwise to its left. They are centred vertically on y where there is room.
        if (w <= h) {
            if (x <= 120) {
                boxX = x + 5;
                // Width is trimmed so the box ends by x = 230. For example, x = 100 gives boxX 105
                // and at most 125 pixels of width.
                if (w >= 230 - rightX) {
                    boxW = 230 - rightX;
                } else {
                    boxW = w;
                }
            } else {
                int leftX = x - 5;
                // Not enough room left of the anchor, so the box starts at 10 and is narrowed to x
                // - 5.
                if (leftX <= w) {
                    boxW = leftX;
                    boxX = 10;
                } else {
                    boxX = leftX - w;
                    boxW = w;
                }
            }

            // Vertical placement centres the box on y. It is pinned to a top of 10 when half the
            // height would rise above y, and in the lower half to a bottom of 310. Example: y =
            // 200, h = 120 fails every pin test and gives boxY = 200 - 60 = 140.
            if (y <= 160) {
                if (h / 2 - y >= 0) {
                    boxY = 10;
                    boxH = h;
                } else {
                    boxY = y - h / 2;
                    boxH = h;
                }
            } else if (h / 2 >= y) {
                boxY = 10;
                boxH = h;
            } else if (h >= 310) {
                boxY = 10;
                boxH = 310;
            } else if (h / 2 >= 310 - y) {
                boxY = 310 - h;
                boxH = h;
            } else {
                boxY = y - h / 2;
                boxH = h;
            }
        } else {
            // wide boxes are placed above the anchor point
            boxY = y - 5 - h;
            boxH = h;
            // In the left half the box starts at 10 when centring on x would cross the left edge,
            // else at x - w/2 + 10. In the right half it is centred on x, or ends at 220 when less
            // than half its width fits right of x. For example, x = 200 and w = 120 give boxX =
            // 200 - 90 - 10 = 100.
            if (x <= 120) {
                if (x <= w / 2) {
                    boxX = 10;
                    boxW = w;
                } else {
                    boxX = x - w / 2 + 10;
                    boxW = w;
                }
            } else if (230 - x < w / 2) {
                boxX = x - (w - (230 - x)) - 10;
                boxW = w;
            } else {
                boxX = x - w / 2;
                boxW = w;
            }
        }

        // Fixed settings for every new box: style 2 (the camera-relative frame), no arrow, and
        // state 1 (shown).
        int style = 2;
        int noArrow = 1;
        int state = 1;
        int result = -1;

        for (int slot = 0; slot < 10; ++slot) {
            if (boxes[slot][0] == 0) {
                boxes[slot][0] = state;
                boxes[slot][1] = boxX;
                boxes[slot][2] = boxY;
                boxes[slot][10] = x;
                boxes[slot][11] = y;
                boxes[slot][3] = boxW;
                // The stored height is four pixels taller than the placed height.
                boxes[slot][4] = boxH + 4;
                boxes[slot][5] = data;
                if (noArrow != 0) {
                    boxes[slot][12] = 0;
                } else {
                    boxes[slot][12] = 1;
                }

                // Step counts for animated states. State 4 uses a quarter of the size, state 2
                // uses six-pixel steps over half the size, and states 6 and 5 use four-pixel steps
                // for the height or the width only. For example, state 2 with width 120 gives
                // 120/2/6 - 1 = 9 steps.
                if (boxes[slot][0] == 4) {
                    boxes[slot][6] = boxW / 4 - 1;
                    boxes[slot][7] = boxH / 4 - 1;
                } else if (boxes[slot][0] == 2) {
                    boxes[slot][6] = boxW / 2 / 6 - 1;
                    boxes[slot][7] = boxH / 2 / 6 - 1;
                } else if (boxes[slot][0] == 6) {
                    boxes[slot][7] = boxH / 2 / 4 - 1;
                } else if (boxes[slot][0] == 5) {
                    boxes[slot][6] = boxW / 2 / 4 - 1;
                }

                // A drawn flag of -1 marks a box not yet painted. paintBoxes sets it to 1 once the
                // box is drawn as stored and to 0 while it animates.
                boxes[slot][8] = -1;
                boxes[slot][13] = style;
                result = slot;
                break;
            }
        }

        return result;
    }

    /**
     * Frees the slot for reuse by addBox. The index must be below 10; a negative index is ignored.
     */
    public static void removeBox(int index) {
        if (boxes != null && index >= 0) {
            boxes[index][0] = 0;
            boxes[index][8] = 0;
        }

    }

    /**
     * Runs once per frame. It clips to the full 240x320 screen and handles each slot by its state:
     * 1 is drawn as stored, 2, 5 and 6 are opening, 3, 7 and 8 are closing, and anything else is
     * skipped.
     */
    public static void paintBoxes(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        if (boxes != null) {
            for (int index = 0; index < 10; ++index) {
                currentIndex = index;
                if (index >= 0) {
                    stateSwitch:
                    switch (boxes[index][0]) {
                        case 1:
                            drawBox(graphics, index, boxes[index][1], boxes[index][2], boxes[index][3], boxes[index][4]);
                            boxes[index][8] = 1;
                            break;
                        case 2:
                        case 5:
                        case 6:
                            // opening animation
                            boxes[index][8] = 0;
                            int frame = 0;

                            // Each frame runs `frames` steps. The inset is the step count times 6
                            // for state 2 and times 4 otherwise, and only the last step draws.
                            // State 2 shrinks both step counts, state 5 only the width count, and
                            // state 6 only the height count.
                            while (true) {
                                if (frame >= frames) {
                                    break stateSwitch;
                                }

                                int insetX;
                                int insetY;
                                if (boxes[index][0] == 2) {
                                    insetX = boxes[index][6] * 6;
                                    insetY = boxes[index][7] * 6;
                                } else {
                                    insetX = boxes[index][6] << 2;
                                    insetY = boxes[index][7] << 2;
                                }

                                if (frame == frames - 1) {
                                    drawBox(graphics, index, boxes[index][1] + insetX,
                                            boxes[index][2] + insetY,
                                            boxes[index][3] - (insetX << 1),
                                            boxes[index][4] - (insetY << 1));
                                }

                                if (boxes[index][0] == 2) {
                                    if (boxes[index][6] > 0) {
                                        --boxes[index][6];
                                    }

                                    if (boxes[index][7] > 0) {
                                        --boxes[index][7];
                                    }
                                } else if (boxes[index][0] == 5) {
                                    if (boxes[index][6] > 0) {
                                        --boxes[index][6];
                                    }
                                } else if (boxes[index][0] == 6 && boxes[index][7] > 0) {
                                    --boxes[index][7];
                                }

                                // Both counts at zero end the opening: the animating state is kept
                                // in [9] and the box becomes state 1, drawn as stored from the
                                // next frame.
                                if (boxes[index][6] == 0 && boxes[index][7] == 0) {
                                    boxes[index][9] = boxes[index][0];
                                    boxes[index][0] = 1;
                                }

                                ++frame;
                            }
                        case 3:
                        case 7:
                        case 8:
                            // closing animation
                            boxes[index][8] = 0;
                            for (int step = 0; step < frames; ++step) {
                                int insetX;
                                int insetY;
                                // maxX and maxY are the step counts of a fully shrunk box: half
                                // its size in 4-pixel steps minus one, or in 6-pixel steps for
                                // state 2.
                                int maxX;
                                int maxY;
                                if (boxes[index][0] == 2) {
                                    insetX = boxes[index][6] * 6;
                                    insetY = boxes[index][7] * 6;
                                    maxX = boxes[index][3] / 2 / 6 - 1;
                                    maxY = boxes[index][4] / 2 / 6 - 1;
                                } else {
                                    insetX = boxes[index][6] << 2;
                                    insetY = boxes[index][7] << 2;
                                    maxX = boxes[index][3] / 2 / 4 - 1;
                                    maxY = boxes[index][4] / 2 / 4 - 1;
                                }

                                // The draw uses the insets from before this step's increase.
                                if (step == frames - 1) {
                                    drawBox(graphics, index, boxes[index][1] + insetX,
                                            boxes[index][2] + insetY,
                                            boxes[index][3] - (insetX << 1),
                                            boxes[index][4] - (insetY << 1));
                                }

                                if (boxes[index][0] == 3) {
                                    if (boxes[index][6] < maxX) {
                                        ++boxes[index][6];
                                    }

                                    if (boxes[index][7] < maxY) {
                                        ++boxes[index][7];
                                    }
                                } else if (boxes[index][0] == 7) {
                                    if (boxes[index][6] < maxX) {
                                        ++boxes[index][6];
                                    }
                                } else if (boxes[index][0] == 8 && boxes[index][7] < maxY) {
                                    ++boxes[index][7];
                                }

                                // Reaching the limit frees the slot by setting state 0. A
                                // remaining step in the same frame still draws once but no longer
                                // changes the counts.
                                if (boxes[index][0] == 3) {
                                    if (boxes[index][6] == maxX && boxes[index][7] == maxY) {
                                        boxes[index][0] = 0;
                                    }
                                } else if (boxes[index][0] == 7) {
                                    if (boxes[index][6] == maxX) {
                                        boxes[index][0] = 0;
                                    }
                                } else if (boxes[index][0] == 8 && boxes[index][7] == maxY) {
                                    boxes[index][0] = 0;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Sets the top-left corner of style 2 boxes only. Other styles and the anchor point in
     * [10..11] are left unchanged.
     */
    public static void moveBox(int index, int x, int y) {
        if (boxes[index][13] == 2) {
            boxes[index][1] = x;
            boxes[index][2] = y;
        }

    }

    /**
     * Loads the corner and arrow images once; later calls do nothing while the first image is
     * held. The top-right corner is made by mirroring the top-left one with the MIDP image
     * transform.
     */
    public static void loadImages() {
        if (borderImages == null) {
            borderImages = new Image[5];
        }

        if (borderImages[0] == null) {
            borderImages[0] = GameUtils.loadImage("border_lu");
            borderImages[1] = GameUtils.loadImage("border_lb");
            borderImages[2] = Image.createImage(borderImages[0], 0, 0, borderImages[0].getWidth(), borderImages[0].getHeight(), Sprite.TRANS_MIRROR);
            borderImages[3] = GameUtils.loadImage("border_rb");
            borderImages[4] = GameUtils.loadImage("arrow");
        }

    }

    /**
     * Draws one box at the given rectangle in the slot's style; during animations paintBoxes
     * passes inset rectangles. Style 2 subtracts Camera.targetX and targetY from every point,
     * turning stored world positions into screen positions, while style 0 draws in screen
     * coordinates.
     */
    private static void drawBox(Graphics graphics, int index, int x, int y, int w, int h) {
        if (boxes[index][13] == 2) {
            // camera-relative frame
            graphics.setColor(16762768);
            // Three nested outline rings, one colour each, lying 4 to 6 pixels outside the
            // rectangle.
            graphics.drawLine(x - Camera.targetX, y - 5 - Camera.targetY, x + w - Camera.targetX, y - 5 - Camera.targetY);
            graphics.drawLine(x - Camera.targetX, y + h + 4 - Camera.targetY, x + w - Camera.targetX, y + h + 4 - Camera.targetY);
            graphics.drawLine(x - 5 - Camera.targetX, y - Camera.targetY, x - 5 - Camera.targetX, y + h - Camera.targetY);
            graphics.drawLine(x + w + 4 - Camera.targetX, y - Camera.targetY, x + w + 4 - Camera.targetX, y + h - Camera.targetY);
            graphics.setColor(borderColor);
            graphics.drawLine(x - Camera.targetX, y - 6 - Camera.targetY, x + w - Camera.targetX, y - 6 - Camera.targetY);
            graphics.drawLine(x - Camera.targetX, y + h + 5 - Camera.targetY, x + w - Camera.targetX, y + h + 5 - Camera.targetY);
            graphics.drawLine(x - 6 - Camera.targetX, y - Camera.targetY, x - 6 - Camera.targetX, y + h - Camera.targetY);
            graphics.drawLine(x + w + 5 - Camera.targetX, y - Camera.targetY, x + w + 5 - Camera.targetX, y + h - Camera.targetY);
            graphics.setColor(15172200);
            graphics.drawLine(x - Camera.targetX, y - 4 - Camera.targetY, x + w - Camera.targetX, y - 4 - Camera.targetY);
            graphics.drawLine(x - Camera.targetX, y + h + 3 - Camera.targetY, x + w - Camera.targetX, y + h + 3 - Camera.targetY);
            graphics.drawLine(x - 4 - Camera.targetX, y - Camera.targetY, x - 4 - Camera.targetX, y + h - Camera.targetY);
            graphics.drawLine(x + w + 3 - Camera.targetX, y - Camera.targetY, x + w + 3 - Camera.targetX, y + h - Camera.targetY);
        } else if (boxes[index][13] == 0) {
            graphics.setColor(16762768);
            graphics.drawLine(x, y - 5, x + w, y - 5);
            graphics.drawLine(x, y + h + 4, x + w, y + h + 4);
            graphics.drawLine(x - 5, y, x - 5, y + h);
            graphics.drawLine(x + w + 4, y, x + w + 4, y + h);
            graphics.setColor(borderColor);
            graphics.drawLine(x, y - 6, x + w, y - 6);
            graphics.drawLine(x, y + h + 5, x + w, y + h + 5);
            graphics.drawLine(x - 6, y, x - 6, y + h);
            graphics.drawLine(x + w + 5, y, x + w + 5, y + h);
            graphics.setColor(15172200);
            graphics.drawLine(x, y - 4, x + w, y - 4);
            graphics.drawLine(x, y + h + 3, x + w, y + h + 3);
            graphics.drawLine(x - 4, y, x - 4, y + h);
            graphics.drawLine(x + w + 3, y, x + w + 3, y + h);
        } else if (boxes[index][13] == 1) {
            // Filled panel: the fill first, then edge lines and two border rectangles one pixel
            // apart.
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, w, h);
            graphics.drawLine(x, y, x + w, y);
            graphics.drawLine(x, y + h, x + w, y + h);
            graphics.drawLine(x, y, x, y + h);
            graphics.drawLine(x + w, y, x + w, y + h);
            graphics.setColor(borderColor);
            graphics.drawLine(x, y - 1, x + w, y - 1);
            graphics.drawLine(x, y + h + 1, x + w, y + h + 1);
            graphics.drawLine(x - 1, y, x - 1, y + h);
            graphics.drawLine(x + w + 1, y, x + w + 1, y + h);
            graphics.setColor(15172200);
            graphics.drawLine(x, y - 1, x + w, y - 1);
            graphics.drawLine(x, y + h + 1, x + w, y + h + 1);
            graphics.drawLine(x - 1, y, x - 1, y + h);
            graphics.drawLine(x + w + 1, y, x + w + 1, y + h);
            graphics.setColor(borderColor);
            graphics.drawRect(x, y, w, h);
            graphics.drawRect(x - 1, y - 1, w + 2, h + 2);
            // With the arrow flag set, a filled triangle runs from the anchor point to a base of
            // arrowSize pixels on the box edge facing it. The base goes on the top or bottom edge
            // when the anchor lies within the box's horizontal span, otherwise on the left or
            // right edge.
            if (boxes[currentIndex][12] == 1) {
                // speech-bubble arrow pointing at the anchor point
                graphics.setColor(fillColor);
                int tipX = boxes[currentIndex][10];
                int tipY = boxes[currentIndex][11];
                int edge;
                tempPoints[0] = tipX;
                tempPoints[1] = tipY;
                if (tipX > boxes[currentIndex][1] && tipX < boxes[currentIndex][1] + boxes[currentIndex][3]) {
                    if (tipY < boxes[currentIndex][2]) {
                        edge = boxes[currentIndex][1];
                        // Shift binds looser than minus, so this centres the base on the edge. For
                        // example, width 100 gives a base from x + 45 to x + 55.
                        edge += boxes[currentIndex][3] - arrowSize >> 1;
                        tempPoints[2] = edge;
                        tempPoints[4] = edge + arrowSize;
                        edge = boxes[currentIndex][2];
                        tempPoints[3] = edge;
                        tempPoints[5] = edge;
                        graphics.setColor(fillColor);
                        // The base is moved 2 pixels into the box so the fill covers the border
                        // line under the arrow.
                        graphics.fillTriangle(tempPoints[0], tempPoints[1], tempPoints[2], tempPoints[3] + 2, tempPoints[4], tempPoints[5] + 2);
                    } else {
                        edge = boxes[currentIndex][1];
                        edge += boxes[currentIndex][3] - arrowSize >> 1;
                        tempPoints[2] = edge;
                        tempPoints[4] = edge + arrowSize;
                        edge = boxes[currentIndex][2] + boxes[currentIndex][4];
                        tempPoints[3] = edge;
                        tempPoints[5] = edge;
                        graphics.setColor(fillColor);
                        graphics.fillTriangle(tempPoints[0], tempPoints[1], tempPoints[2], tempPoints[3] - 2, tempPoints[4], tempPoints[5] - 2);
                    }
                } else if (tipX < boxes[currentIndex][1]) {
                    edge = boxes[currentIndex][1];
                    tempPoints[2] = edge;
                    tempPoints[4] = edge;
                    edge = boxes[currentIndex][2];
                    edge += boxes[currentIndex][4] - arrowSize >> 1;
                    tempPoints[3] = edge;
                    tempPoints[5] = edge + arrowSize;
                    graphics.setColor(fillColor);
                    graphics.fillTriangle(tempPoints[0], tempPoints[1], tempPoints[2] + 2, tempPoints[3], tempPoints[4] + 2, tempPoints[5]);
                } else {
                    edge = boxes[currentIndex][1] + boxes[currentIndex][3];
                    tempPoints[2] = edge;
                    tempPoints[4] = edge;
                    edge = boxes[currentIndex][2];
                    edge += boxes[currentIndex][4] - arrowSize >> 1;
                    tempPoints[3] = edge;
                    tempPoints[5] = edge + arrowSize;
                    graphics.setColor(fillColor);
                    graphics.fillTriangle(tempPoints[0], tempPoints[1], tempPoints[2] - 2, tempPoints[3], tempPoints[4] - 2, tempPoints[5]);
                }

                // Only the two slanted sides are outlined, leaving the base open into the panel.
                graphics.setColor(borderColor);
                graphics.drawLine(tempPoints[0], tempPoints[1], tempPoints[2], tempPoints[3]);
                graphics.drawLine(tempPoints[0], tempPoints[1], tempPoints[4], tempPoints[5]);
            }
        }

        // Styles 0 and 2 add a backing rectangle 3 pixels beyond each edge and centre a corner
        // image on each corner; the anchor value 20 is TOP|LEFT. borderImages must not be null
        // here, and the corners are skipped until loadImages has filled them.
        if (boxes[index][13] == 0) {
            if (borderImages[0] != null) {
                GameUtils.fillRectWithColor(graphics, x - 3, y - 3, w + 6, h + 6, -12364437);
                int halfW = borderImages[0].getWidth() >> 1;
                int halfH = borderImages[0].getHeight() >> 1;
                graphics.drawImage(borderImages[0], x - halfW, y - halfH, 20);
                graphics.drawImage(borderImages[1], x - halfW, y + h - halfH, 20);
                graphics.drawImage(borderImages[2], x + w - halfW, y - halfH, 20);
                graphics.drawImage(borderImages[3], x + w - halfW, y + h - halfH, 20);
            }
        } else if (boxes[index][13] == 2 && borderImages[0] != null) {
            int halfW = borderImages[0].getWidth() >> 1;
            int halfH = borderImages[0].getHeight() >> 1;
            GameUtils.fillRectWithColor(graphics, x - Camera.targetX - 3, y - Camera.targetY - 3, w + 6, h + 6, 1685767416);
            graphics.drawImage(borderImages[0], x - halfW - Camera.targetX, y - halfH - Camera.targetY, 20);
            graphics.drawImage(borderImages[1], x - halfW - Camera.targetX, y + h - halfH - Camera.targetY, 20);
            graphics.drawImage(borderImages[2], x + w - halfW - Camera.targetX, y - halfH - Camera.targetY, 20);
            graphics.drawImage(borderImages[3], x + w - halfW - Camera.targetX, y + h - halfH - Camera.targetY, 20);
            // The arrow image sits 20 pixels right of the anchor x, just below the box.
            graphics.drawImage(borderImages[4], boxes[index][10] + 20, y + h + 5 - Camera.targetY, 20);
        }
    }
}
