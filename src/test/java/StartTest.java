/*
 * Starts the app at its splash and presses key 1, which must bring up Help on this first menu
 * request. It then reaches the main menu and compares every entry, in order, against the expected
 * list.
 */
import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** J1: the splash, the first menu request's Help, then the main menu. */
public class StartTest {

    @Test
    public void splashThenHelpThenMainMenu() {
        Phone.start();
        Phone.key('1');
        Phone.waitFor("help on the first menu request", () -> Phone.current() instanceof HelpForm);
        List menu = Phone.toMenu();
        String[] entries = new String[menu.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = menu.getString(i);
        }
        assertArrayEquals(new String[] {"Get Full Version", "Trainer", "Game Mode", "Tuning Notes",
                "Options", "Language", "Statistics", "Help", "Exit", "Check for update"}, entries);
    }
}
