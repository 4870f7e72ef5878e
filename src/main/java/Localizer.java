import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Provides language translations for UI elements.
 */
public final class Localizer {
    
    // translated strings
    private Hashtable strings;

    // extracted language code
    String languageCode;
    
    /** Language flag displayed in the menu. */
    Image flagImage;
    
    // the current MIDlet
    private GuitarTrainer trainer;

    /** This is set for right-to-left languages like Hebrew. */
    boolean rtl = false;
    
    /**
     * Creates a new localizer by loading the specified language,
     * or the system language if "auto" is requested.
     */
    public Localizer(String language, GuitarTrainer trainer) {
        // The trainer is stored first because loadLanguage loads the flag image through it.
        // language must not be null, and a locale code needs at least two characters.
        this.trainer = trainer;
        
        // determine language to load
        if (language.equals("auto")) {
            // use the phone's locale
            language = System.getProperty("microedition.locale");
            // Without a locale property, language stays null and the lookup path becomes
            // "/null.txt".
            if (language != null) {
                // extract language code
                language = language.substring(0, 2);
            }
            loadLanguage(language);
        } else {
            // load the selected language file
            loadLanguage(language);
        }
    }
    
    /**
     * Loads and caches string translations for the specified language code.
     */
    public final void loadLanguage(String lang) {
        // now load strings from language translation file
        InputStream is = getClass().getResourceAsStream("/" + lang + ".txt");
        // A missing file leaves the previous table, code, flag and rtl as they were.
        if (is != null) {
            String original, translation;
            // readLine also returns null for an empty line, so a blank line ends parsing early.
            strings = new Hashtable();
            // read the list of strings to translate
            while ((original = readLine(is))!= null) {
                // remove BOM if necessary
                if (original.startsWith("\uFEFF")) {
                    original = original.substring(1);
                }
                // The file alternates original and translation lines; an original with no
                // following translation is dropped.
                if ((translation = readLine(is)) == null) {
                    break;
                }
                strings.put(original, translation);
            }
            try {
                is.close();
            } catch (IOException e) {
            }
            languageCode = lang;
            flagImage = trainer.loadImage("/" + languageCode + ".png");
            System.gc();
            if (languageCode.equals("he")) {
                rtl = true;
            } else {
                rtl = false;
            }
        }
    }
    
    /**
     * Returns an internationalized version of the supplied string,
     * or the English version if no translation was found.
     */
    public final String translate(String original) {
        String translation = null;
        if (strings != null) {
            translation = (String)strings.get(original);
        }
        // Falls back to the key itself when no language is loaded or the key is missing.
        return translation == null ? original : translation;
    }    
    
    /**
     * Reads the next line from the specified input stream.
     * @return a single line of text, or null if the end of
     * the stream was reached or some other problem occured.
     */
    private static String readLine(InputStream is) {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        int i;
        try {
            // Splits on LF only; a CR before it stays in the line.
            while ((i = is.read()) != -1 && i != '\n') {
                sb.write(i);
            }
        } catch (Throwable e) {
        } finally {
            try {
                // The whole line is decoded at once so multibyte UTF-8 characters are not split.
                // An empty line and end of stream both give null, and a read error returns the
                // bytes read so far.
                return sb.size() > 0 ? new String(sb.toByteArray(), "UTF-8") : null;
            } catch (UnsupportedEncodingException uee) {
                return null;
            }
        }
    }
}
