import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;

/**
 * Starts GuitarTrainer in MicroEmulator's headless phone, one app per JVM, and drives it as a
 * user would: keys, soft-key commands, list selections and form changes.
 */
final class Phone {
    /** What the emulator logged, among it the URLs the MIDlet asks the phone to open. */
    static final Vector<String> log = new Vector<String>();

    /** Every colour the phone's screen showed since the last key, taken as each frame is painted. */
    private static final Set<Integer> colorsShown = ConcurrentHashMap.newKeySet();

    private static DisplayAccess display;

    private Phone() {
    }

    /** Launches the MIDlet; it shows its splash. */
    static void start() {
        Logger.addAppender(event -> log.add(String.valueOf(event.getMessage())));
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GuitarTrainer"});
        DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(frame -> {
            BufferedImage screen = (BufferedImage) ((J2SEMutableImage) frame).getImage();
            for (int pixel : screen.getRGB(0, 0, screen.getWidth(), screen.getHeight(), null, 0, screen.getWidth())) {
                colorsShown.add(pixel & 0xFFFFFF);
            }
        });
        waitFor("the splash", () -> current() instanceof SplashCanvas);
        display = MIDletBridge.getMIDletAccess(GuitarTrainer.instance).getDisplayAccess();
    }

    /** Launches the MIDlet and goes on past the splash and the first Help to the main menu. */
    static List startAtMenu() {
        start();
        key('5');
        waitFor("help", () -> current() instanceof HelpForm);
        return toMenu();
    }

    /** Uses the current screen's Menu command. */
    static List toMenu() {
        command(GuitarTrainer.strings.translate("Menu"));
        waitFor("the main menu", () -> current() instanceof List
                && "Guitar Trainer".equals(((List) current()).getTitle()));
        return (List) current();
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess(GuitarTrainer.instance).getDisplayAccess().getCurrent();
    }

    static void key(int keyCode) {
        colorsShown.clear();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    static void tap(int x, int y) {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
    }

    /** Fires the current screen's command that carries this label. */
    static void command(String label) {
        Displayable screen = current();
        Vector<?> commands = (Vector<?>) call(Displayable.class, screen, "getCommands");
        for (Object c : commands) {
            if (((Command) c).getLabel().equals(label)) {
                display.commandAction((Command) c, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** Selects the entry of the current implicit list that shows this text. */
    static void select(String text) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(text)) {
                list.setSelectedIndex(i, true);
                display.commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no entry " + text + " in " + list.getTitle());
    }

    /** Tells the current form that the user changed this item. */
    static void changed(Item item) {
        Method fire = method(Form.class, "fireItemStateListener", Item.class);
        try {
            fire.invoke(current(), item);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The pixels a game canvas shows. */
    private static int[] pixels(GameCanvas canvas) {
        Image image = (Image) field(canvas, GameCanvas.class, "offscreenBuffer");
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    private static boolean showsAnswer(TrainerCanvas game) {
        for (NoteButton cell : (NoteButton[]) field(game, TrainerCanvas.class, "cells")) {
            if ((Boolean) field(cell, NoteButton.class, "pressed")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until a round is set up, its target marked on the neck (the last the round sets, on
     * the game's thread for a level's first round), and the game takes input with no answer
     * shown; then until the phone has handled the events before, among them the answer's key.
     */
    static void waitForRound(TrainerCanvas game) {
        waitFor("a round waiting for its answer",
                () -> (Integer) field(game.fretboard, FretboardView.class, "selectedString") >= 0
                        && !showsAnswer(game) && !game.isPaused());
        waitForEvents();
    }

    /** Waits until the phone has handled the events queued so far. */
    static void waitForEvents() {
        CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(handled::countDown);
        waitFor("the phone's queued events", () -> handled.getCount() == 0);
    }

    /**
     * Presses the key of a button that holds the target note, or of one that does not, and waits
     * until the game has counted the answer.
     */
    static void press(TrainerCanvas game, boolean right) {
        int answers = GuitarTrainer.settings.hits + GuitarTrainer.settings.misses;
        for (int key = '1'; key <= '9'; key++) {
            if (game.correctCell.matchesKey(key) == right) {
                key(key);
                waitFor("the answer", () -> GuitarTrainer.settings.hits + GuitarTrainer.settings.misses > answers);
                return;
            }
        }
    }

    /**
     * Holds a session's clock as an answer does, by pausing it, then waits until the
     * session's thread sleeps between seconds, so that no second is being counted.
     */
    static void holdClock(TrainerCanvas game) {
        game.setPaused(true);
        Thread clock = (Thread) field(game, TrainerCanvas.class, "thread");
        waitFor("the clock held", () -> clock.getState() == Thread.State.TIMED_WAITING);
    }

    /**
     * Waits until a session of this kind, other than the one given, is on screen and its own
     * thread counts its clock: that thread has then seen its screen shown, and stops when asked.
     */
    static <T extends TrainerCanvas> T waitForSession(Class<T> kind, Object other) {
        Displayable[] session = new Displayable[1];
        waitFor("a session", () -> (session[0] = current()) != other && kind.isInstance(session[0])
                && kind.cast(session[0]).seconds > 0);
        return kind.cast(session[0]);
    }

    static void answer(TrainerCanvas game, boolean right) {
        waitForRound(game);
        press(game, right);
    }

    /** Whether the phone's screen showed this colour since the last key. */
    static boolean showed(int color) {
        return colorsShown.contains(color);
    }

    /** Whether the game canvas shows this colour anywhere. */
    static boolean shows(GameCanvas canvas, int color) {
        for (int pixel : pixels(canvas)) {
            if ((pixel & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    /** The title of the current screen. */
    static String title() {
        return current().getTitle();
    }

    /** Waits until the phone was asked to open this address. */
    static void waitForRequest(String url) {
        waitFor("a request for " + url, () -> log.stream().anyMatch(
                message -> message.endsWith("requests that the device handle the following URL: " + url)));
    }

    /** Waits until the condition holds, for 15 seconds at most. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field that the program or the emulator keeps private. */
    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Class<?> type, Object owner, String name) {
        try {
            return method(type, name).invoke(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Method method(Class<?> type, String name, Class<?>... parameters) {
        try {
            Method m = type.getDeclaredMethod(name, parameters);
            m.setAccessible(true);
            return m;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
