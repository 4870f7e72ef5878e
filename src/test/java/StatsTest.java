/*
 * Seeds the shared settings with known totals, opens Statistics and checks the text of each
 * StringItem by position. It then presses Reset and checks the alert, the zeroed counters and the
 * refreshed items.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** J7: the statistics and their reset. */
public class StatsTest {

    private static String text(StatsForm stats, int item) {
        return ((StringItem) stats.get(item)).getText();
    }

    @Test
    public void statisticsShowTheTotalsAndReset() {
        Phone.startAtMenu();
        Settings settings = GuitarTrainer.settings;
        settings.hits = 3;
        settings.misses = 1;
        settings.practiceSeconds = 3725;
        settings.topScore = 210;
        settings.highestLevel = 2;
        Phone.select("Statistics");
        Phone.waitFor("the statistics", () -> Phone.current() instanceof StatsForm);
        StatsForm stats = (StatsForm) Phone.current();
        // With 3 hits and 1 miss, hits show as 3 of 4 (75%), misses as 25%, and item 2 gives the
        // total of 4.
        assertEquals("3 (75%)", text(stats, 0));
        assertEquals("1 (25%)", text(stats, 1));
        assertEquals("4", text(stats, 2));
        // 3725 seconds is 1 hour (3600), 2 minutes (120) and 5 seconds.
        assertEquals("1h, 2m, 5s", text(stats, 3));
        assertEquals("210", text(stats, 4));
        // highestLevel was set to 2, but the form shows 3.
        assertEquals("3", text(stats, 5));

        Phone.command("Reset");
        Phone.waitFor("the reset alert", () -> Phone.current() instanceof Alert);
        assertEquals("Statistics have been reset.", ((Alert) Phone.current()).getString());
        assertEquals(0, settings.hits + settings.misses + settings.practiceSeconds);
        assertEquals("0 (0%)", text(stats, 0));
        assertEquals("0h, 0m, 0s", text(stats, 3));
        // The top score survives Reset.
        assertEquals("210", text(stats, 4));
    }
}
