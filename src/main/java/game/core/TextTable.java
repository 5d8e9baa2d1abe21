package game.core;

import app.data.GameData;
import game.screen.LanguageScreen;

import java.util.Hashtable;

/**
 * The texts of the chosen language, read from /bin/text_xx.txt ("KEY=text" lines).
 */
public final class TextTable {
    private static final String[] LANGUAGES = {"en", "fr", "it", "de", "es"};
    private static TextTable instance;
    private Hashtable texts = new Hashtable();

    public static TextTable getInstance() {
        if (instance == null) {
            instance = new TextTable();
            instance.load();
        }
        return instance;
    }

    /** Loads the texts of LanguageScreen.selectedIndex. */
    public final void load() {
        String[] lines = GameData.readLines("/bin/text_" + LANGUAGES[LanguageScreen.selectedIndex] + ".txt");
        texts.clear();
        for (int i = 0; i < lines.length; i++) {
            int equals = lines[i].indexOf('=');
            texts.put(lines[i].substring(0, equals), lines[i].substring(equals + 1));
        }
    }

    /** The text of {@code key}, or the key itself where the language has none. */
    public final String get(String key) {
        String text = (String) texts.get(key);
        return text == null ? key : text;
    }
}
