package game;

/**
 * Font metrics the dialog text starts from before the fonts are loaded.
 */
public interface GameFonts {
    /**
     * In pixels. The loaded fonts may differ.
     */
    int FONT_HEIGHT = 14;
}
