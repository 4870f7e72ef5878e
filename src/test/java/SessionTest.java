/*
 * Drives the app through its menu to check session identity: Resume from Options must bring back
 * the very same TrainerCanvas, and Restart from the menu must give a new one of the same mode. The
 * check runs once for the Trainer entry (PracticeMode) and once for Game Mode (LevelMode).
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** J11: Restart starts a fresh session of the same kind; Resume on Options returns to it. */
public class SessionTest {

    @Test
    public void restartRenewsAndResumeReturns() {
        Phone.startAtMenu();
        Phone.select("Trainer");
        TrainerCanvas trainer = Phone.waitForSession(PracticeMode.class, null);
        Phone.command("Options");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        Phone.command("Resume");
        assertSame(trainer, Phone.waitForSession(PracticeMode.class, null));

        Phone.toMenu();
        Phone.command("Restart");
        // Unlike the null used elsewhere, the old session is handed to the wait here, and the
        // assertion below requires the returned session to differ from it.
        TrainerCanvas fresh = Phone.waitForSession(PracticeMode.class, trainer);
        assertNotSame(trainer, fresh);

        Phone.toMenu();
        Phone.select("Game Mode");
        TrainerCanvas game = Phone.waitForSession(LevelMode.class, null);
        Phone.command("Options");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        Phone.command("Resume");
        assertSame(game, Phone.waitForSession(LevelMode.class, null));
        Phone.toMenu();
        Phone.command("Restart");
        Phone.waitForSession(LevelMode.class, game);
    }
}
