/*
 * Opens the Trainer once for the class and keeps its PracticeMode session in a static field, so
 * answers and settings changes carry from one test to the next. The tests check answer counting
 * and colours, the nine note buttons of each round, key scrolling of the neck, the neck's limits
 * on a standalone FretboardView, and note replays through the sound thread. Private fields are
 * read by reflection through Phone.field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;

import org.junit.BeforeClass;
import org.junit.Test;

/** J2: the trainer, its rounds and its neck. */
public class TrainerTest {
    private static PracticeMode trainer;

    @BeforeClass
    public static void openTrainer() {
        Phone.startAtMenu();
        Phone.select("Trainer");
        // Requiring correctCell as well means the first round is laid out before any test runs.
        Phone.waitFor("the trainer", () -> Phone.current() instanceof PracticeMode
                && ((PracticeMode) Phone.current()).correctCell != null);
        trainer = (PracticeMode) GuitarTrainer.currentGame;
    }

    @Test
    public void answersCountAndShow() {
        assertTrue("the neck is drawn", Phone.shows(trainer, 0xFEBD1E));
        assertTrue("the buttons are drawn", Phone.shows(trainer, Theme.colorGrey));
        // Stored totals carry over from earlier activity, so they are read first and each check
        // expects them plus one.
        int hits = GuitarTrainer.settings.hits;
        int misses = GuitarTrainer.settings.misses;

        Phone.answer(trainer, true);
        Phone.waitForRound(trainer);
        assertEquals(hits + 1, GuitarTrainer.settings.hits);
        assertTrue("the hit in green", Phone.showed(Theme.colorGreen));
        assertEquals(1, trainer.hitCount);

        Phone.answer(trainer, false);
        Phone.waitForRound(trainer);
        assertEquals(misses + 1, GuitarTrainer.settings.misses);
        assertTrue("the miss in red, the right button in green",
                Phone.showed(Theme.colorRed) && Phone.showed(Theme.colorGreen));
        assertEquals(1, trainer.missCount);

        // Both the session's seconds and the stored practiceSeconds must rise past the value read
        // here.
        int seconds = GuitarTrainer.settings.practiceSeconds;
        Phone.waitFor("the clock", () -> trainer.seconds > 0
                && GuitarTrainer.settings.practiceSeconds > seconds);
    }

    /** The target's pitch class stands on one button, and the other eight are distinct. */
    @Test
    public void roundsOfferTheTargetOnceAmongNineNotes() {
        NoteButton[] cells = (NoteButton[]) Phone.field(trainer, TrainerCanvas.class, "cells");
        for (int round = 0; round < 50; round++) {
            trainer.newRound();
            assertEquals(GuitarTrainer.settings.tuning.pitchClass(trainer.targetString, trainer.targetFret),
                    trainer.targetValue);
            // Every button is asked about all 12 pitch classes; a match on the target must come
            // from correctCell alone.
            Set<Integer> notes = new HashSet<Integer>();
            for (NoteButton cell : cells) {
                for (int note = 0; note < 12; note++) {
                    if (cell.matchesNote(note)) {
                        notes.add(note);
                        assertEquals(note == trainer.targetValue, cell == trainer.correctCell);
                    }
                }
            }
            // Nine distinct pitch classes across the buttons.
            assertEquals(9, notes.size());
        }
    }

    private static int firstFret(FretboardView view) {
        return (Integer) Phone.field(view, FretboardView.class, "firstFret");
    }

    /** Left and right scroll the neck, swapped when it is left-handed. */
    @Test
    public void keysScrollTheNeck() {
        FretboardView neck = trainer.fretboard;
        // At string 0, fret 0 the neck is at the nut, so LEFT cannot scroll back and RIGHT moves
        // firstFret from 0 to 1.
        neck.setSelection(0, 0);
        Phone.key(trainer.getKeyCode(Canvas.LEFT));
        Phone.key(trainer.getKeyCode(Canvas.RIGHT));
        Phone.waitFor("a scroll towards the body", () -> firstFret(neck) == 1);
        // Flipping leftHanded on the shared settings swaps the keys' directions; it is set back at
        // the end so later tests see the default.
        GuitarTrainer.settings.leftHanded = true;
        Phone.key(trainer.getKeyCode(Canvas.LEFT));
        Phone.waitFor("left scrolls on when left-handed", () -> firstFret(neck) == 2);
        Phone.key(trainer.getKeyCode(Canvas.RIGHT));
        Phone.waitFor("right scrolls back when left-handed", () -> firstFret(neck) == 1);
        GuitarTrainer.settings.leftHanded = false;
    }

    /** The neck stops at the nut and at the last fret, and a new target is always in view. */
    @Test
    public void neckKeepsTheSelectedFretInView() throws Exception {
        FretboardView view = new FretboardView(Tuning.TUNINGS[0]);
        view.setBounds(2, 20, 172, 80);
        // Scrolling back at the start leaves firstFret at 0, and 30 forward steps overshoot the
        // range and stop at 23.
        view.scrollBack();
        assertEquals(0, firstFret(view));
        for (int i = 0; i < 30; i++) {
            view.scrollForward();
        }
        assertEquals(23, firstFret(view));

        // countFretsFitting is private and static, hence reflection and the null target.
        java.lang.reflect.Method fitting = FretboardView.class.getDeclaredMethod(
                "countFretsFitting", int.class, int.class);
        fitting.setAccessible(true);
        int labelWidth = (Integer) Phone.field(view, FretboardView.class, "labelWidth");
        short[] fretWidths = (short[]) Phone.field(null, FretboardView.class, "fretWidths");
        // the second neck has room for the first fret and little more
        for (int width : new int[] {172, labelWidth + fretWidths[0] + 1}) {
            view.setBounds(2, 20, width, 80);
            for (int round = 0; round < 10; round++) {
                for (int fret = 0; fret < 24; fret++) {
                    view.setSelection(0, fret);
                    int first = firstFret(view);
                    int visible = (Integer) fitting.invoke(null, first, width - labelWidth);
                    // Each selected fret must lie between firstFret and firstFret plus the fitting
                    // count; repeating the sweep ten times starts each selection from a different
                    // prior position.
                    assertTrue("fret " + fret + " in view from " + first + " on a neck " + width + " wide",
                            first <= fret && fret <= first + visible);
                }
            }
        }
    }

    private static int neck(String name) {
        return (Integer) Phone.field(trainer.fretboard, FretboardView.class, name);
    }

    /** The note the sound thread is asked to play or plays, 0 when none. */
    private static int sounding() {
        return (Integer) Phone.field(GuitarTrainer.soundPlayer, SoundPlayer.class, "pendingNote");
    }

    /** A tap on the drawn neck, down to its lowest string, replays the target's note. */
    @Test
    public void tapOnTheNeckReplaysTheNote() {
        Phone.waitForRound(trainer);
        // Once the round's own note has finished and pendingNote is 0, a later nonzero value can
        // only be the replay.
        Phone.waitFor("the round's note played", () -> sounding() == 0);
        // One pixel right of the label column and one above the bottom of the string area, so on
        // the lowest string.
        Phone.tap(neck("originX") + neck("labelWidth") + 1,
                neck("originY") + neck("topMargin") + neck("stringAreaHeight") - 1);
        byte[] strings = (byte[]) Phone.field(GuitarTrainer.settings.tuning, Tuning.class, "strings");
        // The expected note is the target string's open note from the tuning plus the target fret.
        Phone.waitFor("the note replayed", () -> sounding() == strings[trainer.targetString] + trainer.targetFret);
    }

    /**
     * Key 0 pressed while the note sounds plays it again after it. The phone's tone player is held
     * (Manager.playTone locks Manager), so the test sees the sound thread reach it each time.
     */
    @Test
    public void replayAskedWhileTheNoteSoundsIsPlayed() {
        Thread sound = GuitarTrainer.soundPlayer.thread;
        Phone.waitForRound(trainer);
        Phone.waitFor("the round's note played", () -> sounding() == 0);
        // While the lock is held, the second key 0 is sent and its events drained, so the replay
        // is asked for while the first note is still pending.
        synchronized (Manager.class) {
            Phone.key('0');
            Phone.waitFor("the note at the tone player", () -> sound.getState() == Thread.State.BLOCKED);
            Phone.key('0');
            Phone.waitForEvents();
        }
        Phone.waitFor("the note sounding", () -> sound.getState() == Thread.State.TIMED_WAITING);
        // Taking the lock again catches the thread blocked at the tone player a second time, which
        // is the replay.
        synchronized (Manager.class) {
            Phone.waitFor("the replay at the tone player", () -> sound.getState() == Thread.State.BLOCKED);
        }
    }
}
