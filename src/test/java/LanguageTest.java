/*
 * Drives the Language entry of the main menu and checks what a language switch reaches: menu
 * entries, soft-key commands, labels inside an already running trainer, the right-to-left flag,
 * and note names on the options form. The tests share one app in the JVM, so each passes menu
 * entry names in whatever language the previous step left, and the note-name test switches back to
 * English at its end. The last test builds its own Localizer from small language files rather than
 * going through the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** J6: the Language list, the language files and the note names they give. */
public class LanguageTest {

    @BeforeClass
    public static void startAtMenu() {
        Phone.startAtMenu();
    }

    /** Opens the Language entry of the menu, chooses a language and returns the new menu. */
    private static List choose(String languageEntry, String language) {
        // Kept so that the wait below can tell by identity when the language list has replaced it.
        List menu = (List) Phone.current();
        Phone.select(languageEntry);
        Phone.waitFor("the language list", () -> Phone.current() != menu);
        List languages = (List) Phone.current();
        Phone.select(language);
        // The screen after the list is cast to List, since choosing a language returns to a
        // rebuilt main menu.
        Phone.waitFor("the menu again", () -> Phone.current() != languages);
        return (List) Phone.current();
    }

    private static String firstCommand(Displayable screen) {
        // getCommands is read from Displayable by reflection; index 0 is the first command the
        // screen carries.
        return ((Command) ((Vector<?>) Phone.call(Displayable.class, screen, "getCommands")).get(0)).getLabel();
    }

    @Test
    public void languagesSwitchTheMenuCommandsAndGame() {
        // The trainer is started and left before switching, so the test can see that a session
        // created in English takes the new labels and commands.
        Phone.select("Trainer");
        Phone.waitFor("the trainer", () -> Phone.current() instanceof PracticeMode);
        PracticeMode trainer = (PracticeMode) Phone.current();
        Phone.toMenu();

        // After this, the menu's own entries are translated, so later calls name the Language
        // entry as "Langue", "Sprache" or "שפה".
        List menu = choose("Language", "Français");
        assertEquals("Reprendre l'entraînement", menu.getString(1));
        assertEquals("Quitter", menu.getString(8));
        assertEquals("Quitter", firstCommand(menu));
        // hitLabel is a private field of the trainer, read by reflection.
        assertEquals("R:", Phone.field(trainer, PracticeMode.class, "hitLabel"));
        assertFalse(GuitarTrainer.strings.rtl);
        Phone.select("Reprendre l'entraînement");
        Phone.waitFor("the trainer again", () -> Phone.current() == trainer);
        assertEquals("the resumed trainer's commands follow the language", "Quitter", firstCommand(trainer));
        Phone.toMenu();

        // Hebrew is the only language here that sets the right-to-left flag.
        menu = choose("Langue", "עברית");
        assertEquals("יציאה", menu.getString(8));
        assertTrue(GuitarTrainer.strings.rtl);

        menu = choose("שפה", "English");
        assertEquals("Exit", menu.getString(8));
        assertEquals("Exit", firstCommand(menu));
        assertFalse(GuitarTrainer.strings.rtl);
    }

    /** Syllable languages offer letter notes, and turning letters off names notes their way. */
    @Test
    public void noteNamesFollowTheLanguage() {
        choose("Language", "Deutsch");
        Phone.select("Optionen");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        // Under German the form builds no letter choice at all, so the field is null.
        assertNull(Phone.field(Phone.current(), OptionsForm.class, "letterChoice"));
        Phone.toMenu();

        choose("Sprache", "Français");
        Phone.select("Options");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        OptionsForm options = (OptionsForm) Phone.current();
        ChoiceGroup letters = (ChoiceGroup) Phone.field(options, OptionsForm.class, "letterChoice");
        assertEquals("Notes en lettres ?", letters.getLabel());
        // Still "E" here because letters are on until the choice below is changed.
        assertEquals("E", Tuning.noteName(4, true));
        // Index 0 turns letter notes off, which clears useEnglish.
        letters.setSelectedIndex(0, true);
        Phone.changed(letters);
        assertFalse(GuitarTrainer.settings.useEnglish);
        assertEquals("Mi", Tuning.noteName(52, true));
        // For note 1, true gives the sharp spelling and false the flat one.
        assertEquals("Do#", Tuning.noteName(1, true));
        assertEquals("Réb", Tuning.noteName(1, false));
        assertEquals("Accordage standard (MiLaRéSolSiMi)", Tuning.TUNINGS[0].describe());
        ChoiceGroup focus = (ChoiceGroup) Phone.field(options, OptionsForm.class, "focusChoice");
        assertEquals("Mi", focus.getString(1));
        // Index 1 turns letters back on, and the tuning description returns to letter names.
        letters.setSelectedIndex(1, true);
        Phone.changed(letters);
        assertEquals("Accordage standard (EADGBE)", Tuning.TUNINGS[0].describe());
        Phone.toMenu();
        // Back to English, since the other test that uses the menu selects English entry names and
        // JUnit does not promise an order.
        choose("Langue", "English");
    }

    /** The reader drops a byte order mark, stops at a blank line, and a missing file changes nothing. */
    @Test
    public void localizerReadsUntilABlankLine() {
        // translate gives the file's text for a key it holds and the key itself for one it lacks,
        // as with Help.
        Localizer strings = new Localizer("xx", GuitarTrainer.instance);
        assertEquals("Sortie", strings.translate("Exit"));
        assertEquals("Carte", strings.translate("Menu"));
        assertEquals("Help", strings.translate("Help"));
        // No file exists for zz, so the code and the table of xx stay in place.
        strings.loadLanguage("zz");
        assertEquals("xx", strings.languageCode);
        assertEquals("Sortie", strings.translate("Exit"));
    }
}
