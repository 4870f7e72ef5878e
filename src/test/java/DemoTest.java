/*
 * Checks the trainer's demo limit by answering right twice with the clock held: at 100 counted
 * seconds the trainer stays on screen, and at 181 the answer brings an alert titled "Demo Version"
 * whose only command, Exit, destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** J13: past 180 counted seconds each trainer answer brings the demo alert, whose way out is Exit. */
public class DemoTest {

    @Test
    public void trainerAnswersPast180SecondsBringTheDemoAlert() {
        Phone.startAtMenu();
        Phone.select("Trainer");
        Phone.waitFor("the trainer", () -> Phone.current() instanceof PracticeMode);
        PracticeMode trainer = (PracticeMode) Phone.current();

        Phone.waitForRound(trainer);
        // Pausing and waiting until the session's thread sleeps between seconds keeps a counted
        // second from landing between the assignment below and the key press.
        Phone.holdClock(trainer);
        trainer.seconds = 100;
        Phone.press(trainer, true);
        Phone.waitForRound(trainer);
        // waitForRound returns only once the next round takes input, so the trainer still being
        // current shows 100 seconds is under the limit.
        assertSame(trainer, Phone.current());

        Phone.holdClock(trainer);
        trainer.seconds = 181;
        Phone.press(trainer, true);
        Phone.waitFor("the demo alert", () -> Phone.current() instanceof Alert);
        assertEquals("Demo Version", Phone.title());
        assertTrue(((Alert) Phone.current()).getString().endsWith("app.vendor.example for the full version."));
        // getCommands is read from Displayable by reflection; a size of 1 means Exit is the
        // alert's only way out.
        assertEquals(1, ((Vector<?>) Phone.call(Displayable.class, Phone.current(), "getCommands")).size());
        Phone.command("Exit");
        Phone.waitFor("the MIDlet destroyed",
                () -> (Boolean) Phone.field(GuitarTrainer.instance, MIDlet.class, "destroyed"));
    }
}
