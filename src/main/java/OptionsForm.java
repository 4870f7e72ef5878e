/*
 * Builds an MIDP options form whose items start from GuitarTrainer.settings and writes each change
 * straight back to those settings as the user makes it. The constructor appends the items in
 * display order and registers the form as its own listener last. itemStateChanged dispatches on
 * the changed item, and changes that affect a game call trainer.markRestart. The focus-string
 * choice depends on the tuning and the letter setting, so it is rebuilt and swapped in at its
 * saved position whenever either one changes.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class OptionsForm extends Form implements ItemStateListener {

    private ChoiceGroup soundChoice;
    private ChoiceGroup vibrateChoice;
    private ChoiceGroup neckChoice;
    private ChoiceGroup helperChoice;
    private ChoiceGroup tuningChoice;
    private ChoiceGroup letterChoice;
    /**
     * Recreated on every updateFocusChoice call, so the field always refers to the item currently
     * in the form.
     */
    private ChoiceGroup focusChoice;

    private Gauge volumeGauge;
    private Gauge fretsGauge;
    private Gauge startLevelGauge;

    private GuitarTrainer trainer;

    /**
     * Form position of focusChoice, kept so that a rebuilt choice can replace it with set.
     */
    private int focusIndex;

    // Build the options screen from current settings.
    public OptionsForm(GuitarTrainer t) {
        super(GuitarTrainer.strings.translate("Options"));
        trainer = t;
        //Sound
        soundChoice = new ChoiceGroup(GuitarTrainer.strings.translate("Sound notes?"), Choice.EXCLUSIVE,
                new String[]{GuitarTrainer.strings.translate("No"), GuitarTrainer.strings.translate("Yes")}, null);
        // Index 1 is Yes in every two-option choice, matching the == 1 tests in itemStateChanged.
        soundChoice.setSelectedIndex(GuitarTrainer.settings.soundOn ? 1 : 0, true);
        append(soundChoice);
        // Gauge steps 0 to 10 map to settings.volume in steps of 10; for example, volume 70 shows as
        // 7.
        volumeGauge = new Gauge(GuitarTrainer.strings.translate("Volume"), true, 10, GuitarTrainer.settings.volume / 10);
        append(volumeGauge);
        //Vibrate
        vibrateChoice = new ChoiceGroup(GuitarTrainer.strings.translate("Vibrate?"), Choice.EXCLUSIVE,
                new String[]{GuitarTrainer.strings.translate("No"), GuitarTrainer.strings.translate("Yes")}, null);
        vibrateChoice.setSelectedIndex(GuitarTrainer.settings.vibrateOn ? 1 : 0, true);
        append(vibrateChoice);
        //Frets
        String frets = GuitarTrainer.strings.translate("Frets: ") + GuitarTrainer.settings.maxFret;
        // The gauge value is maxFret minus 4. itemStateChanged adds the 4 back and caps the
        // result at the neck's 24 frets.
        fretsGauge = new Gauge(frets, true, 20, GuitarTrainer.settings.maxFret - 4);
        append(fretsGauge);
        //Focus string
        updateFocusChoice();
        // append returns the item's index, which is recorded for later set calls.
        focusIndex = append(focusChoice);
        //Use English notes
        if (!GuitarTrainer.strings.translate("C").equals("C")) {
            letterChoice = new ChoiceGroup(GuitarTrainer.strings.translate("Use letter notes?"), Choice.EXCLUSIVE,
                    new String[]{GuitarTrainer.strings.translate("No"), GuitarTrainer.strings.translate("Yes")}, null);
            letterChoice.setSelectedIndex(GuitarTrainer.settings.useEnglish ? 1 : 0, true);
            append(letterChoice);
        }
        //Neck type
        neckChoice = new ChoiceGroup(GuitarTrainer.strings.translate("Neck type:"), Choice.EXCLUSIVE,
                new String[]{GuitarTrainer.strings.translate("Right-handed"), GuitarTrainer.strings.translate("Left-handed")}, null);
        neckChoice.setSelectedIndex(GuitarTrainer.settings.leftHanded ? 1 : 0, true);
        append(neckChoice);
        //Note Trainer start level
        if (GuitarTrainer.settings.highestLevel > 0) {
            String startLevel = GuitarTrainer.strings.translate("Game start level: ") + (GuitarTrainer.settings.bestLevel + 1);
            startLevelGauge = new Gauge(startLevel, true, GuitarTrainer.settings.highestLevel, GuitarTrainer.settings.bestLevel);
            append(startLevelGauge);
        }
        //Trainer helpers
        helperChoice = new ChoiceGroup(GuitarTrainer.strings.translate("Show helpers in trainer?"), Choice.EXCLUSIVE, new String[]{GuitarTrainer.strings.translate("No"), GuitarTrainer.strings.translate("At fret"), GuitarTrainer.strings.translate("Open string")}, null);
        // Indices 0 to 2 follow the label order and are stored in settings.helperMode.
        helperChoice.setSelectedIndex(GuitarTrainer.settings.helperMode, true);
        append(helperChoice);
        //Tuning
        String[] labels = new String[Tuning.TUNINGS.length];
        int defaultTuning = 0;
        // If several tunings match, the last one is selected; if none match, the first is.
        for (int t1 = 0; t1 < labels.length; t1++) {
            labels[t1] = Tuning.TUNINGS[t1].describe();
            if (GuitarTrainer.settings.tuning.sameTuning(Tuning.TUNINGS[t1])) {
                defaultTuning = t1;
            }
        }
        tuningChoice = new ChoiceGroup(GuitarTrainer.strings.translate("String tuning:"), Choice.EXCLUSIVE, labels, null);
        tuningChoice.setSelectedIndex(defaultTuning, true);
        append(tuningChoice);
        // Registered after every item is set up; MIDP does not report changes that the application
        // makes itself, so the setSelectedIndex calls above trigger nothing.
        setItemStateListener(this);
    }

    // Rebuild the note-training focus choices for the active tuning.
    private void updateFocusChoice() {
        // A new ChoiceGroup is created on every call; the constructor appends the first one, and
        // later callers swap in the new one with set at focusIndex.
        Tuning t = GuitarTrainer.settings.tuning;
        // Item 0 means all strings, and item i names string index stringCount - i. With 6 strings,
        // item 1 is string 5 and item 6 is string 0. focusString -1 selects item 0.
        String[] items = new String[t.stringCount + 1];
        items[0] = GuitarTrainer.strings.translate("All strings");
        for (int i = 0; i < t.stringCount; i++) {
            items[i + 1] = t.noteNameAt(t.stringCount - 1 - i);
        }
        focusChoice = new ChoiceGroup(GuitarTrainer.strings.translate("Focus on a string?"), Choice.EXCLUSIVE, items, null);
        if (GuitarTrainer.settings.focusString < 0) {
            focusChoice.setSelectedIndex(0, true);
        } else {
            // focusString must be below stringCount, or this index falls outside the list; the
            // tuning branch of itemStateChanged resets it before rebuilding.
            focusChoice.setSelectedIndex(t.stringCount - GuitarTrainer.settings.focusString, true);
        }
    }

    // Persist immediate setting changes and update dependent menu items.
    public final void itemStateChanged(Item item) {
        // Each branch writes its setting as soon as the item changes.
        if (item == soundChoice) {
            GuitarTrainer.settings.soundOn = soundChoice.getSelectedIndex() == 1;
        } else if (item == vibrateChoice) {
            GuitarTrainer.settings.vibrateOn = vibrateChoice.getSelectedIndex() == 1;
        } else if (item == neckChoice) {
            GuitarTrainer.settings.leftHanded = neckChoice.getSelectedIndex() == 1;
        } else if (item == letterChoice) {
            GuitarTrainer.settings.useEnglish = letterChoice.getSelectedIndex() == 1;
            // Rebuilt so the string names in the focus list are created again once useEnglish has
            // changed.
            updateFocusChoice();
            set(focusIndex, focusChoice);
        } else if (item == helperChoice) {
            GuitarTrainer.settings.helperMode = (byte) helperChoice.getSelectedIndex();
            if (GuitarTrainer.currentGame != null && !GuitarTrainer.currentGame.hasMoreRounds()) {
                //Current round finished. Update trainer panel.
                GuitarTrainer.currentGame.updatePanel();
            }
        } else if (item == volumeGauge) {
            // Example: gauge 7 stores volume 70.
            GuitarTrainer.settings.volume = (short) (volumeGauge.getValue() * 10);
        } else if (item == fretsGauge) {
            short prevFrets = GuitarTrainer.settings.maxFret;
            // Example: gauge 2 gives 6 and gauge 20 gives 24.
            GuitarTrainer.settings.maxFret = (short) (fretsGauge.getValue() + 4);
            if (GuitarTrainer.settings.maxFret > 24) {
                GuitarTrainer.settings.maxFret = 24;
            }
            fretsGauge.setLabel(GuitarTrainer.strings.translate("Frets: ") + GuitarTrainer.settings.maxFret);
            // A restart is requested only when the fret count actually changed.
            if (GuitarTrainer.settings.maxFret != prevFrets) {
                trainer.markRestart();
            }
        } else if (item == tuningChoice) {
            Tuning newTuning = Tuning.TUNINGS[tuningChoice.getSelectedIndex()];
            // A restart needs both a running game and a different tuning; the new tuning is stored
            // either way.
            if (GuitarTrainer.currentGame != null && !GuitarTrainer.settings.tuning.sameTuning(newTuning)) {
                trainer.markRestart();
            }
            GuitarTrainer.settings.tuning = newTuning;
            // Reset before rebuilding, because updateFocusChoice turns focusString into a list index
            // that must exist in the new tuning.
            if (GuitarTrainer.settings.focusString >= newTuning.stringCount) {
                GuitarTrainer.settings.focusString = -1;
            }
            updateFocusChoice();
            set(focusIndex, focusChoice);
        } else if (item == focusChoice) {
            int sel = focusChoice.getSelectedIndex();
            if (sel == 0) {
                GuitarTrainer.settings.focusString = -1;
            } else {
                // Example with 6 strings: item 2 gives focusString 4. Every focus change requests
                // a restart, whether or not a game is running.
                GuitarTrainer.settings.focusString = (short) (GuitarTrainer.settings.tuning.stringCount - sel);
            }
            trainer.markRestart();
        } else if (GuitarTrainer.settings.highestLevel > 0 && item == startLevelGauge) {
            // The highestLevel test in the condition keeps this branch from running unless the
            // gauge was created.
            GuitarTrainer.settings.bestLevel = (short) startLevelGauge.getValue();
            // The stored level is capped at 4 even where the gauge allows more, and the label
            // shows the capped value plus 1, so gauge 6 reads as level 5.
            if (GuitarTrainer.settings.bestLevel > 4) {
                GuitarTrainer.settings.bestLevel = 4;
            }
            startLevelGauge.setLabel(GuitarTrainer.strings.translate("Game start level: ") + (GuitarTrainer.settings.bestLevel + 1));
        }
    }
}
