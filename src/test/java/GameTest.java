import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J3: the game mode and its levels; J13: level 6 is past the demo. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /** The lifetime seconds when the level being checked started: each second a clock counts adds one. */
    private static int secondsAtStart;

    @BeforeClass
    public static void startAtMenu() {
        Phone.startAtMenu();
    }

    private static int score(LevelMode game) {
        return (Integer) Phone.field(game, LevelMode.class, "score");
    }

    private static int level(LevelMode game) {
        return (Short) Phone.field(game, LevelMode.class, "level");
    }

    /**
     * Checks the goal, the clock and the frets of the level being played, on its first round with
     * the clock held: the clock started at seconds, less each second counted since.
     */
    private static void assertLevel(LevelMode game, int level, int goal, long seconds, int frets) {
        Phone.waitForRound(game);
        Phone.holdClock(game);
        assertEquals(level, level(game));
        assertEquals(goal, Phone.field(game, LevelMode.class, "goalHits"));
        assertEquals(seconds, game.seconds + GuitarTrainer.settings.practiceSeconds - secondsAtStart);
        assertEquals(frets, Phone.field(game.fretboard, FretboardView.class, "maxFret"));
        game.setPaused(false);
    }

    /** Opens a game from the menu and waits until its own thread has started the level. */
    private static LevelMode openGame(Runnable open) {
        Object before = GuitarTrainer.currentGame;
        open.run();
        // The game before is stopped by now, and the new one counts no second before its banner ends.
        secondsAtStart = GuitarTrainer.settings.practiceSeconds;
        return Phone.waitForSession(LevelMode.class, before);
    }

    @Test
    public void gameScoresCompletesLevelsAndEnds() {
        LevelMode game = openGame(() -> Phone.select("Game Mode"));
        assertLevel(game, 0, 4, 60, 4);

        Phone.answer(game, false);
        Phone.waitFor("a miss", () -> game.missCount == 1);
        assertEquals("a miss never takes the score below 0", 0, score(game));
        Phone.answer(game, true);
        Phone.waitFor("a hit", () -> game.hitCount == 1);
        assertEquals(10, score(game));
        Phone.answer(game, false);
        Phone.waitFor("a miss", () -> game.missCount == 2);
        assertEquals(5, score(game));
        Phone.answer(game, true);
        Phone.answer(game, true);
        Phone.waitFor("three hits", () -> game.hitCount == 3);

        // the goal's hit with the clock held at 30 seconds left, and held until the next level's first round
        Phone.waitForRound(game);
        Phone.holdClock(game);
        game.seconds = 30;
        secondsAtStart = GuitarTrainer.settings.practiceSeconds;
        Phone.press(game, true);
        Phone.waitFor("the next level", () -> GuitarTrainer.settings.highestLevel == 1);
        assertEquals(25 + 10 + 25 + 30 * 5, score(game));
        assertEquals(score(game), GuitarTrainer.settings.topScore);
        assertLevel(game, 1, 4, 60, 5);

        // a hit past the top score, then time out
        Phone.answer(game, true);
        Phone.waitForRound(game);
        Phone.holdClock(game);
        game.seconds = 1;
        game.setPaused(false);
        Phone.waitFor("game over, back at the menu",
                () -> GuitarTrainer.currentGame == null && Phone.current() instanceof List);
        assertEquals(1, GuitarTrainer.settings.bestLevel);
        assertEquals("the new top score is kept", 25 + 10 + 25 + 30 * 5 + 10, GuitarTrainer.settings.topScore);

        LevelMode next = openGame(() -> Phone.select("Game Mode"));
        assertEquals("a new game starts at the start level", 1, level(next));
        assertEquals("Resume Game", Phone.toMenu().getString(2));
    }

    @Test
    public void levelSixShowsTheDemoAlert() {
        GuitarTrainer.settings.bestLevel = 4;
        LevelMode game = openGame(() -> Phone.command("Restart"));
        assertLevel(game, 4, 5, 60, 6);
        for (int hit = 0; hit < 5; hit++) {
            Phone.answer(game, true);
        }
        Phone.waitFor("the demo alert", () -> Phone.current() instanceof Alert
                && "Demo Version".equals(Phone.title()));
        assertEquals(4, level(game));
    }
}
