/*
 * Checks the Tuning Notes screen and the Tuning class. The first test opens the tuner, presses key
 * 2 and watches the neck mark and play that string; it then turns sound off in Options and expects
 * a Need sound alert instead of the tuner. The second test checks pitch classes, sharp and flat
 * names, the description text and sameTuning on entries of Tuning.TUNINGS.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

/** J4: the tuning notes, and the tunings' notes and names. */
public class TuningTest {

    @Test
    public void tuningNotesPlayEachStringOrAskForSound() {
        Phone.startAtMenu();
        Phone.select("Tuning Notes");
        Phone.waitFor("the tuning notes", () -> Phone.current() instanceof FretboardCanvas);
        FretboardCanvas tuner = (FretboardCanvas) Phone.current();
        assertEquals(6, ((NoteButton[]) Phone.field(tuner, FretboardCanvas.class, "stringButtons")).length);
        assertTrue("the neck is drawn", Phone.shows(tuner, 0xFEBD1E));
        FretboardView neck = (FretboardView) Phone.field(tuner, FretboardCanvas.class, "board");

        // Key 2 selects string index 1; the mark and pendingNote must match together, then
        // selectedString returns to -1.
        Phone.key('2');
        Phone.waitFor("the A string marked and played",
                () -> (Integer) Phone.field(neck, FretboardView.class, "selectedString") == 1
                        && (Integer) Phone.field(GuitarTrainer.soundPlayer, SoundPlayer.class, "pendingNote") == 57);
        Phone.waitFor("the mark gone after the note",
                () -> (Integer) Phone.field(neck, FretboardView.class, "selectedString") == -1);

        Phone.toMenu();
        Phone.select("Options");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        ChoiceGroup sound = (ChoiceGroup) Phone.field(Phone.current(), OptionsForm.class, "soundChoice");
        // Index 0 turns sound off, as the assertion below confirms; Phone.changed delivers the
        // change as a user edit would.
        sound.setSelectedIndex(0, true);
        Phone.changed(sound);
        assertFalse(GuitarTrainer.settings.soundOn);
        Phone.toMenu();
        Phone.select("Tuning Notes");
        Phone.waitFor("the alert", () -> Phone.current() instanceof Alert);
        assertEquals("Need sound", Phone.title());
    }

    @Test
    public void tuningsNameAndPlaceTheirNotes() {
        Tuning standard = Tuning.TUNINGS[0];
        assertEquals(4, standard.pitchClass(0, 0));
        assertEquals(7, standard.pitchClass(0, 3));
        // String 0 open is 4 and fret 3 gives 7; string 5 open is also 4, so fret 8 wraps 12 to 0
        // and fret 24 wraps back to 4.
        assertEquals(0, standard.pitchClass(5, 8));
        assertEquals(4, standard.pitchClass(5, 24));
        // 13 wraps to pitch class 1, named by the flag as sharp or flat.
        assertEquals("C#", Tuning.noteName(13, true));
        assertEquals("Db", Tuning.noteName(13, false));
        assertEquals("C#", Tuning.TUNINGS[8].noteNameAt(0));
        assertEquals("Eb", Tuning.TUNINGS[1].noteNameAt(0));
        assertEquals("Standard (EADGBE)", standard.describe());
        assertTrue(Tuning.TUNINGS[13].sameTuning(Tuning.TUNINGS[13]));
        assertFalse(Tuning.TUNINGS[13].sameTuning(Tuning.TUNINGS[14]));
        assertFalse(standard.sameTuning(Tuning.TUNINGS[11]));
    }
}
