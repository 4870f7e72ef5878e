import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** J11: Restart starts a fresh session of the same kind; Resume on Options returns to it. */
public class SessionTest {

    private static TrainerCanvas waitForSession(Class<?> kind, Object other) {
        Phone.waitFor("a session", () -> kind.isInstance(Phone.current()) && Phone.current() != other);
        return (TrainerCanvas) Phone.current();
    }

    @Test
    public void restartRenewsAndResumeReturns() {
        Phone.startAtMenu();
        Phone.select("Trainer");
        TrainerCanvas trainer = waitForSession(PracticeMode.class, null);
        Phone.command("Options");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        Phone.command("Resume");
        assertSame(trainer, waitForSession(PracticeMode.class, null));

        Phone.toMenu();
        Phone.command("Restart");
        TrainerCanvas fresh = waitForSession(PracticeMode.class, trainer);
        assertNotSame(trainer, fresh);

        Phone.toMenu();
        Phone.select("Game Mode");
        TrainerCanvas game = waitForSession(LevelMode.class, null);
        Phone.command("Options");
        Phone.waitFor("the options", () -> Phone.current() instanceof OptionsForm);
        Phone.command("Resume");
        assertSame(game, waitForSession(LevelMode.class, null));
        Phone.toMenu();
        Phone.command("Restart");
        waitForSession(LevelMode.class, game);
    }
}
