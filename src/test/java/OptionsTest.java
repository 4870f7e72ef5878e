import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Gauge;

import org.junit.BeforeClass;
import org.junit.Test;

/** J5: the options and what they change. */
public class OptionsTest {

    @BeforeClass
    public static void startAtMenu() {
        Phone.startAtMenu();
    }

    private static OptionsForm openOptions() {
        Phone.select("Options");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        return (OptionsForm) Phone.current();
    }

    private static PracticeMode openTrainer() {
        Phone.toMenu();
        Phone.select(GuitarTrainer.currentGame == null ? "Trainer" : "Resume Trainer");
        Phone.waitFor("the trainer", () -> Phone.current() instanceof PracticeMode);
        return (PracticeMode) Phone.current();
    }

    @Test
    public void fretsReachTheTrainer() {
        OptionsForm options = openOptions();
        Gauge frets = (Gauge) Phone.field(options, OptionsForm.class, "fretsGauge");
        frets.setValue(8);
        Phone.changed(frets);
        assertEquals("Frets: 12", frets.getLabel());
        PracticeMode trainer = openTrainer();
        assertEquals(12, Phone.field(trainer.controlPanel, FretboardView.class, "maxFret"));
        int highest = 0;
        for (int round = 0; round < 300; round++) {
            trainer.prepareRound();
            highest = Math.max(highest, trainer.boardY);
        }
        assertEquals(11, highest);
        Phone.toMenu();
    }
}
