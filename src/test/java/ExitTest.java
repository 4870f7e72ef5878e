/*
 * Opens the trainer, returns to the menu and picks Exit, then checks that the MIDlet is destroyed,
 * the current game is cleared, and the old session and the sound thread have stopped.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** J12: Exit stops the session and the sound thread and destroys the MIDlet. */
public class ExitTest {

    @Test
    public void exitFromTheMenuEndsEverything() throws Exception {
        Phone.startAtMenu();
        Phone.select("Trainer");
        Phone.waitFor("the trainer", () -> Phone.current() instanceof PracticeMode);
        // Kept before leaving, since currentGame is null by the time the checks run.
        TrainerCanvas trainer = GuitarTrainer.currentGame;
        Phone.toMenu();
        Phone.select("Exit");
        Phone.waitFor("the MIDlet destroyed",
                () -> (Boolean) Phone.field(GuitarTrainer.instance, MIDlet.class, "destroyed"));
        assertNull(GuitarTrainer.currentGame);
        assertFalse(trainer.inputEnabled);
        assertFalse(GuitarTrainer.soundPlayer.thread.isAlive());
    }
}
