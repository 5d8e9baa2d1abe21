/*
 * A text widget that breaks a string into display lines and paints them inside its layout bounds,
 * either all at once, one page at a time or as a scrolling block. layoutText must run before
 * paint. It splits the text at '|', wraps words to the bounds width and, when paging is on, works
 * out how many lines fit on a page and how many pages there are. paint chooses scrolling, unpaged
 * or paged drawing from the flags, and handleInput moves between pages. The line buffer size
 * depends on the static pageLimit, which enablePaging changes for every instance.
 */
package app.ui;

import app.ui.text.TextDrawer;
import app.ui.text.TextFont;
import game.GameCanvas;
import game.GameUtils;
import game.input.Input;

import javax.microedition.lcdui.Graphics;

public final class PagedText
        extends Widget {

    /**
     * Shared by all instances; layoutText adds it to the line buffer size.
     */
    private static int pageLimit = 15;
    public boolean leftAligned;
    private boolean paged;
    private boolean visible;
    private int cursor;
    private short mode;
    private int pending;
    /**
     * Page that paint shows in paged mode, from 0 to pageCount - 1.
     */
    public int page;
    public int pageCount;
    /**
     * Lines drawn per page, set by layoutText from the lines before the first page break.
     */
    private int linesPerPage;
    /**
     * Vertical offset added to every line while scrolling; it drops by 3 on each paint.
     */
    private int scrollY;
    private boolean scrolling;
    private String text;
    private String[] lines;
    private byte align;
    /**
     * Count of line advances made by layoutText; paint draws lines up to this index.
     */
    private int lastLine;
    private TextFont font;

    public final void setAlign(byte align) {
        this.align = align;
    }

    /**
     * Bounds come from Layout.computeBounds for the layout id and slot. A fontId of -1 means paint
     * keeps the font's own style.
     */
    public PagedText(int layoutId, int slot) {
        this.paged = false;
        this.visible = false;
        this.cursor = -1;
        this.mode = 0;
        this.pending = 0;
        this.page = 0;
        this.pageCount = 0;
        this.scrollY = 0;
        this.scrolling = false;
        this.font = GameCanvas.fontBig;
        short[] area = Layout.computeBounds(layoutId, slot);
        Bounds box = new Bounds(area);
        this.bounds = box;
        this.zOrder = 3;
        this.active = true;
        this.fontId = -1;
        this.lastLine = 0;
    }

    /**
     * Also switches the static pageLimit between 150 and 15, so call this before layoutText. The
     * page split is computed only in layoutText.
     */
    public final void enablePaging(boolean enable) {
        this.paged = enable;
        if (this.paged) {
            pageLimit = 150;
        } else {
            pageLimit = 15;
        }
    }

    /**
     * Rebuilds the lines and page data from the text. A null text leaves an empty buffer and
     * pageCount 0.
     */
    public final void layoutText(String text) {
        this.text = text;
        this.lines = null;
        this.lastLine = 0;
        this.pageCount = 0;
        // room for every line and segment the text can make: at most two for each of its characters
        int size = text == null ? pageLimit : pageLimit + 2 * text.length();
        if (this.lines == null) {
            this.lines = new String[size];
        }

        String source = this.text;
        if (this.lines == null) {
            this.lines = new String[pageLimit];
        }

        if (source != null) {
            int start = 0;
            int end = 0;
            int count = 0;
            String[] segments = new String[size];

            // split the text into segments at every '|'
            for (int pos = 0; pos < source.length(); pos++, end++) {
                if (source.charAt(pos) == '|' || pos == source.length() - 1) {
                    if (pos == source.length() - 1) {
                        end++;
                    }
                    segments[count++] = source.substring(start, end);
                    start = end + 1;
                }
            }

            // wrap the words of each segment into lines that fit the width
            int lineWidth = 0;
            // Each '|' segment starts on a new line. A word that would run past bounds.width moves
            // to the next line, or is appended there if that line already holds text; otherwise it
            // is appended to the current line. No separator is added between joined words here.
            int line = 0;
            for (int segment = 0; segment < segments.length && segments[segment] != null; ++segment) {
                String[] words = GameUtils.splitByChar(segments[segment], ' ');
                if (words != null) {
                    for (int word = 0; word < words.length; ++word) {
                        int wordWidth = this.font.stringWidth(words[word]);
                        if (lineWidth + wordWidth > this.bounds.width) {
                            if (this.lines[line + 1] == null) {
                                ++line;
                                this.lines[line] = words[word];
                            } else {
                                StringBuffer buffer = new StringBuffer();
                                ++line;
                                this.lines[line] = buffer.append(this.lines[line]).append(words[word]).toString();
                            }

                            ++this.lastLine;
                            lineWidth = wordWidth;
                        } else {
                            if (this.lines[line] == null) {
                                this.lines[line] = words[word];
                            } else {
                                StringBuffer buffer = new StringBuffer();
                                this.lines[line] = buffer.append(this.lines[line]).append(words[word]).toString();
                            }
                            lineWidth += wordWidth;
                        }
                    }

                    // Ending a segment forces a line break, so the next segment starts on a fresh
                    // line.
                    ++line;
                    ++this.lastLine;
                    lineWidth = 0;
                }
            }

            // Page split: height grows by one font height per line only for left-aligned text.
            // With any other alignment and a non-negative bounds height, everything stays on one
            // page. Example: bounds height 100, font height 20 and 12 left-aligned lines give
            // linesPerPage 5 and pageCount 3.
            if (this.paged) {
                int height = 0;
                int pageIndex = 1;
                boolean pageBroken = false;
                int lineCount = 0;

                for (int index = 0; index < this.lines.length && this.lines[index] != null; ++index) {
                    if (this.leftAligned) {
                        if (height + this.font.getHeight() > this.bounds.height) {
                            height = 0;
                            pageIndex++;
                            pageBroken = true;
                            this.pageCount = pageIndex;
                        }
                    } else if (height > this.bounds.height) {
                        height = 0;
                        pageIndex++;
                        pageBroken = true;
                        this.pageCount = pageIndex;
                    }

                    if (this.leftAligned) {
                        height += this.font.getHeight();
                    }

                    // lines are only counted until the first page break
                    if (!pageBroken) {
                        lineCount++;
                        this.linesPerPage = lineCount;
                    }
                }

                // No page break found means a single page.
                if (this.pageCount <= 0) {
                    this.pageCount = 1;
                }
            }
        }
    }

    public final void startScroll(boolean enable) {
        this.scrolling = enable;
    }

    public final void paint(Graphics graphics) {
        // Nothing is painted while the widget is inactive or before any text is laid out.
        if (this.active && this.text != null && this.text != "") {
            int savedStyle = 0;
            // The widget's style is swapped onto the shared font and restored after drawing.
            if (this.fontId != -1) {
                savedStyle = this.font.getStyle();
                this.font.setStyle(this.fontId);
            }

            if (this.scrolling) {
                // Once the block has moved up by its full height, it restarts at bounds.y +
                // bounds.height. Example: with lastLine 10 and font height 20, starting from 0,
                // the reset comes after 67 paints of 3 pixels each.
                if (this.scrollY + this.lastLine * this.font.getHeight() <= 0) {
                    this.scrollY = this.bounds.y + this.bounds.height;
                }

                graphics.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);

                for (int line = 0; line < this.lines.length && this.lines[line] != null && line <= this.lastLine; ++line) {
                    this.font.drawString(graphics, this.lines[line], this.bounds.x,
                            this.bounds.y + this.font.getHeight() * line + this.scrollY, 0);
                }

                // Puts the clip back to the full 240x320 screen.
                graphics.setClip(0, 0, 240, 320);
                this.scrollY -= 3;
                if (this.fontId != -1) {
                    this.font.setStyle(savedStyle);
                }
                return;
            }

            if (!this.paged) {
                for (int line = 0; line < this.lines.length && this.lines[line] != null && line <= this.lastLine; ++line) {
                    if (this.leftAligned) {
                        this.font.drawString(graphics, this.lines[line], this.bounds.x,
                                this.bounds.y + this.font.getHeight() * line, 0);
                    } else {
                        // textWidth is always 0, so drawX is the horizontal centre of the bounds,
                        // and lines stack down from the vertical middle.
                        int textWidth = 0 * this.lines[line].length();
                        int drawX = this.bounds.x + (this.bounds.width - textWidth) / 2;
                        int drawY = this.bounds.y + this.bounds.height / 2;
                        TextDrawer.drawText(this.lines[line], this.align, drawX, drawY + line * this.font.getHeight(), graphics);
                    }
                }
            } else {
                int row = 0;

                // Draws this page's slice of lines. A null or out-of-range line leaves its row
                // empty but still takes up its height.
                for (int line = this.page * this.linesPerPage; line < this.page * this.linesPerPage + this.linesPerPage; ++line) {
                    if (this.lines[line] != null && line <= this.lastLine) {
                        if (this.leftAligned) {
                            this.font.drawString(graphics, this.lines[line], this.bounds.x,
                                    this.bounds.y + this.font.getHeight() * row, 0);
                        } else {
                            TextDrawer.drawText(this.lines[line], this.align, this.bounds.x, this.bounds.y + row * this.font.getHeight(), graphics);
                        }
                    }

                    ++row;
                }
            }

            if (this.fontId != -1) {
                this.font.setStyle(savedStyle);
            }
        }

    }

    /**
     * In paged mode, input 1 or 2 is consumed with no change, 4 goes to the previous page and 8 to
     * the next, each wrapping around at the ends. Returns true when a key was handled, and false
     * otherwise or when paging is off.
     */
    public final boolean handleInput() {
        if (this.paged) {
            if (Input.isPressed(1) || Input.isPressed(2)) {
                return true;
            }

            if (Input.isPressed(4)) {
                if (this.page - 1 < 0) {
                    this.page = this.pageCount - 1;
                } else {
                    this.page--;
                }
                return true;
            }

            if (Input.isPressed(8)) {
                if (this.page + 1 >= this.pageCount) {
                    this.page = 0;
                } else {
                    this.page++;
                }
                return true;
            }
        }

        return false;
    }
}
