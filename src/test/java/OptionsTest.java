/*
 * Changes each option as a user would and checks that the change reaches the stored settings, the
 * running trainer and the next trainer started. A choice or gauge is set and then passed to
 * Phone.changed, which fires the form's item listener, because setting the value alone tells the
 * form nothing. Every test shares one app and its settings in the JVM, so each starts and ends at
 * the main menu, and the focus test restores the tuning it replaces. Forms built with new and
 * never shown are notified through itemStateChanged directly, since Phone.changed acts on the
 * current screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;

import org.junit.BeforeClass;
import org.junit.Test;

/** J5: the options and what they change. Each test starts and ends at the main menu. */
public class OptionsTest {

    @BeforeClass
    public static void startAtMenu() {
        Phone.startAtMenu();
    }

    /**
     * Reads a private item of the form by name; the result is null when the form did not create
     * that item, as with the start level gauge.
     */
    private static Object item(OptionsForm options, String name) {
        return Phone.field(options, OptionsForm.class, name);
    }

    /** Makes a change to a choice, as the user does on the form. */
    private static void choose(OptionsForm options, String name, int index) {
        ChoiceGroup choice = (ChoiceGroup) item(options, name);
        choice.setSelectedIndex(index, true);
        Phone.changed(choice);
    }

    private static OptionsForm openOptions() {
        Phone.select("Options");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        return (OptionsForm) Phone.current();
    }

    private static PracticeMode openTrainer() {
        Phone.toMenu();
        // While a session runs, the menu offers "Resume Trainer" instead, so the entry name
        // follows currentGame.
        Phone.select(GuitarTrainer.currentGame == null ? "Trainer" : "Resume Trainer");
        // Passing null lets any trainer count, once its clock has started.
        return Phone.waitForSession(PracticeMode.class, null);
    }

    @Test
    public void fretsReachTheTrainer() {
        OptionsForm options = openOptions();
        Gauge frets = (Gauge) Phone.field(options, OptionsForm.class, "fretsGauge");
        // A gauge value of 8 shows as 12 frets; with maxFret 12 the highest fret a round may pick
        // is 11, and 300 rounds are expected to reach it and none to pass it.
        frets.setValue(8);
        Phone.changed(frets);
        assertEquals("Frets: 12", frets.getLabel());
        PracticeMode trainer = openTrainer();
        assertEquals(12, Phone.field(trainer.fretboard, FretboardView.class, "maxFret"));
        int highest = 0;
        for (int round = 0; round < 300; round++) {
            trainer.prepareRound();
            highest = Math.max(highest, trainer.targetFret);
        }
        assertEquals(11, highest);
        Phone.toMenu();
    }

    @Test
    public void boardOptionsReachTheSettingsAndTheNextTrainer() {
        // openTrainer leaves through the Menu command, so it starts here from the options form, as
        // in fretsReachTheTrainer.
        openOptions();
        PracticeMode trainer = openTrainer();
        // These options are opened from the running trainer, whose Resume command later starts a
        // new trainer rather than the same one.
        Phone.command("Options");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        OptionsForm options = (OptionsForm) Phone.current();
        Gauge volume = (Gauge) item(options, "volumeGauge");
        // Each gauge step is worth 10, so 5 stores a volume of 50.
        volume.setValue(5);
        Phone.changed(volume);
        assertEquals(50, GuitarTrainer.settings.volume);
        choose(options, "vibrateChoice", 0);
        assertFalse(GuitarTrainer.settings.vibrateOn);
        choose(options, "tuningChoice", 11);
        assertSame(Tuning.TUNINGS[11], GuitarTrainer.settings.tuning);
        // Tuning 11 has seven strings, so the focus list holds "All strings" plus seven; item 1
        // then names string 7 - 1 = 6.
        assertEquals("the focus list follows the tuning", 8, ((ChoiceGroup) item(options, "focusChoice")).size());
        choose(options, "focusChoice", 1);
        assertEquals(6, GuitarTrainer.settings.focusString);
        choose(options, "neckChoice", 1);
        assertTrue(GuitarTrainer.settings.leftHanded);
        // The helper mode reaches the running trainer at once, stored on its fretboard as a byte.
        choose(options, "helperChoice", 2);
        assertEquals(2, GuitarTrainer.settings.helperMode);
        assertEquals("the running trainer takes the helpers at once",
                (byte) 2, Phone.field(trainer.fretboard, FretboardView.class, "labelMode"));

        Phone.command("Resume");
        PracticeMode next = Phone.waitForSession(PracticeMode.class, null);
        assertNotSame(trainer, next);
        // The new trainer's fretboard takes tuning 11 from the settings.
        assertSame(Tuning.TUNINGS[11], Phone.field(next.fretboard, FretboardView.class, "tuning"));
        // With focus on string 6, every round's target string must be 6.
        for (int round = 0; round < 20; round++) {
            next.prepareRound();
            assertEquals("rounds keep to the focus string", 6, next.targetString);
        }
        Phone.toMenu();
    }

    /** Focus item k names string count - k, and a stored string selects its item again. */
    @Test
    public void focusChoiceMapsStringsBothWays() {
        // Saved and put back at the end, since later tests in the JVM read this tuning.
        Tuning saved = GuitarTrainer.settings.tuning;
        // Tuning 12 has four strings, so the items are "All strings", G, D, A, E; item k stores 4
        // - k and item 0 stores -1, e.g. item 3 (A) stores 1.
        GuitarTrainer.settings.tuning = Tuning.TUNINGS[12];
        String[] names = {"All strings", "G", "D", "A", "E"};
        for (int index = 0; index < names.length; index++) {
            OptionsForm options = new OptionsForm(GuitarTrainer.instance);
            ChoiceGroup focus = (ChoiceGroup) item(options, "focusChoice");
            assertEquals(names[index], focus.getString(index));
            focus.setSelectedIndex(index, true);
            options.itemStateChanged(focus);
            assertEquals(index == 0 ? -1 : 4 - index, GuitarTrainer.settings.focusString);
            // A fresh form reads focusString back and must select the same index it was set from.
            ChoiceGroup again = (ChoiceGroup) item(new OptionsForm(GuitarTrainer.instance), "focusChoice");
            assertEquals(index, again.getSelectedIndex());
        }
        GuitarTrainer.settings.tuning = saved;
    }

    /** The start level shows once a level past the first was reached, and stops at level 5. */
    @Test
    public void startLevelAppearsOnceReachedAndStopsAtFive() {
        // Before highestLevel is raised, the form has no start level gauge.
        assertNull(item(new OptionsForm(GuitarTrainer.instance), "startLevelGauge"));
        GuitarTrainer.settings.highestLevel = 7;
        // Setting highestLevel to 7 makes the form show the gauge, with 7 as its maximum.
        Gauge start = (Gauge) item(openOptions(), "startLevelGauge");
        assertEquals(7, start.getMaxValue());
        start.setValue(2);
        Phone.changed(start);
        assertEquals(2, GuitarTrainer.settings.bestLevel);
        // 6 is cut to 4, which the label shows as level 5, one more than the stored value.
        start.setValue(6);
        Phone.changed(start);
        assertEquals(4, GuitarTrainer.settings.bestLevel);
        assertEquals("Game start level: 5", start.getLabel());
        Phone.toMenu();
    }
}
