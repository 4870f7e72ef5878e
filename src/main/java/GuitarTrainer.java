/*
 * Runs the trainer app. The constructor sets up the shared static state (settings, translations,
 * theme, sound player and the instance pointer), the commands and the menu icons; startApp shows a
 * splash screen once, then the main menu. Every screen sends its commands to commandAction, which
 * tells them apart by reference and opens the trainer, game, options, language, statistics,
 * tuning, help or web screens. One practice or level session at a time lives in the static
 * currentGame; showTrainer and showGame reuse or replace it, and a flag set by markRestart forces
 * a new one. A language change reloads translations, rebuilds the commands and moves the new ones
 * onto the live session.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The main MIDlet class of a "fretboard trainer" that can
 * help musicians improve their knowledge of the fretboard.
 */
public class GuitarTrainer extends MIDlet implements CommandListener {

    /**
     * Display for this MIDlet; every screen change goes through it.
     */
    private Display display;
    private Command exitCommand;
    private Command menuCommand;
    private Command resetCommand;
    private Command resumeCommand;
    private Command optionsCommand;
    private Command restartCommand;
    private SplashCanvas splashScreen;
    private List mainMenu;
    private List languageMenu;
    private OptionsForm optionsForm;
    private StatsForm statsForm;
    private HelpForm helpForm;
    private FretboardCanvas tuningCanvas;
    /**
     * Set by markRestart and cleared by showTrainer or showGame once they discard the session, so
     * the next session starts fresh.
     */
    private boolean restartPending = false;
    /**
     * Tells the first startApp, which shows the splash, apart from later calls after a pause,
     * which go straight to the menu.
     */
    private boolean started = false;
    /**
     * The single live session shared across screens; null until the trainer or game is opened, and
     * null again after discardGame.
     */
    public static TrainerCanvas currentGame;
    public static Random random = new Random();
    public static SoundPlayer soundPlayer;
    public static Localizer strings;
    public static Theme theme;
    /**
     * Set first in the constructor; Theme loads its wood images through it.
     */
    public static GuitarTrainer instance;
    private Image[] menuIcons;
    public static String accidentalLabels = "b=\u266d #=\u266f ";
    public static Settings settings;

    // menu item and icon index positions
    private static int iconCart = 0;
    /**
     * Starts at 0 like iconCart, but the constructor shifts every index except iconCart, so the
     * cart stays in slot 0, guitar moves to 1 and connect ends at 9.
     */
    private static int iconGuitar = 0;
    private static int iconGame = 1;
    private static int iconNotes = 2;
    private static int iconOptions = 3;
    private static int iconLanguage = 4;
    private static int iconStats = 5;
    private static int iconHelp = 6;
    private static int iconExit = 7;
    private static int iconConnect = 8;
    /**
     * Set in the constructor to one past the last slot; it sizes both the icon array and the menu
     * item array.
     */
    private static int iconCount;

    /**
     * Creates a new Guitar Trainer.
     */
    public GuitarTrainer() {
        // Must come before the Theme construction below, because Theme calls
        // GuitarTrainer.instance.loadImage for its wood images.
        instance = this;
        // Settings must exist before the Localizer, which reads language. Both are static and
        // are kept if already set.
        if (settings == null) {
            settings = new Settings();
        }
        if (strings == null) {
            strings = new Localizer(settings.language, this);
        }
        // The display must exist before Theme reads its color scheme.
        display = Display.getDisplay(this);
        // Needs strings to be set, since every command label is translated.
        initCommands();
        theme = new Theme(this.display);

        // entry 0 holds the purchase item, so these move down by one
        iconGuitar++;
        iconGame++;
        iconNotes++;
        iconOptions++;
        iconLanguage++;
        iconStats++;
        iconHelp++;
        iconExit++;
        iconConnect++;
        // With iconConnect at 9 this gives ten list entries.
        iconCount = iconConnect + 1;

        // The language slot is left empty here; showMainMenu fills it with the current flag image
        // on each call. A failed load leaves a null entry, which the List accepts.
        menuIcons = new Image[iconCount];
        menuIcons[iconGuitar] = loadImage("/guitar.png");
        menuIcons[iconGame] = loadImage("/game.png");
        menuIcons[iconNotes] = loadImage("/notes.png");
        menuIcons[iconOptions] = loadImage("/options.png");
        menuIcons[iconStats] = loadImage("/stats.png");
        menuIcons[iconHelp] = loadImage("/help.png");
        menuIcons[iconExit] = loadImage("/exit.png");
        menuIcons[iconConnect] = loadImage("/connect.png");
        menuIcons[iconCart] = loadImage("/cart.png");


        // create the sound player
        if (soundPlayer == null) {
            // Kept if already set, like settings and strings.
            soundPlayer = new SoundPlayer(this);
        }
    }

    /** (Re)initializes the command controls. */
    private void initCommands() {
        // Each call replaces all six commands with new objects. Because commandAction matches by
        // reference, a screen that must keep working afterwards needs the new instances added, as
        // the language branch does for the session canvas. Within one command type, lower priority
        // numbers rank first.
        exitCommand = new Command(strings.translate("Exit"), Command.EXIT, 0);
        menuCommand = new Command(strings.translate("Menu"), Command.SCREEN, 0);
        resetCommand = new Command(strings.translate("Reset"), Command.SCREEN, 2);
        resumeCommand = new Command(strings.translate("Resume"), Command.SCREEN, 1);
        optionsCommand = new Command(strings.translate("Options"), Command.SCREEN, 1);
        restartCommand = new Command(strings.translate("Restart"), Command.SCREEN, 1);
    }

    /**
     * Called at launch and again when the app resumes from a pause. The splash is built only once,
     * with Exit and Menu; its timer or a key press later calls showMainMenu.
     */
    public void startApp() {
        if (started) {
            showMainMenu();
        } else {
            if (splashScreen == null) {
                splashScreen = new SplashCanvas(this);
                splashScreen.addCommand(exitCommand);
                splashScreen.addCommand(menuCommand);
                splashScreen.setCommandListener(this);
            }
            display.setCurrent(splashScreen);
            started = true;
        }
    }


    /**
     * Rebuilds the list on every call so that its labels follow the language and the session. A
     * session whose hasMoreRounds is false gives "Resume Trainer" and "Game Mode"; one with rounds
     * left gives "Trainer" and "Resume Game". Restart is added only while a session exists. This
     * method also runs from the splash timer's task.
     */
    public final void showMainMenu() {
        String[] items;
        // HelpForm's constructor sets helpSeen. The first menu request therefore shows help, and
        // later requests reach the menu.
        if (!settings.helpSeen) {
            showHelp();
            return;
        }
        items = new String[iconCount];
        items[iconGuitar] = strings.translate(currentGame != null && !currentGame.hasMoreRounds() ? "Resume Trainer" : "Trainer");
        items[iconGame] = strings.translate(currentGame != null && currentGame.hasMoreRounds() ? "Resume Game" : "Game Mode");
        items[iconNotes] = strings.translate("Tuning Notes");
        items[iconOptions] = strings.translate("Options");
        items[iconLanguage] = strings.translate("Language");
        items[iconStats] = strings.translate("Statistics");
        items[iconHelp] = strings.translate("Help");
        items[iconExit] = strings.translate("Exit");
        items[iconConnect] = strings.translate("Check for update");
        items[iconCart] = strings.translate("Get Full Version");
        menuIcons[iconLanguage] = strings.flagImage;
        mainMenu = new List(
                "Guitar Trainer",
                List.IMPLICIT,
                items,
                menuIcons);
        mainMenu.addCommand(exitCommand);
        if (currentGame != null) {
            mainMenu.addCommand(restartCommand);
        }
        mainMenu.setCommandListener(this);
        display.setCurrent(mainMenu);
        // Drops the splash reference; startApp only rebuilds the splash while started is false,
        // which it no longer is.
        splashScreen = null;
    }
    
    /** Displays a demo version warning. */
    public final void showDemoAlert() {
        // Adding Exit replaces the alert's default dismiss command. With a FOREVER timeout, the
        // alert stays up until Exit is chosen.
        Alert alert = new Alert(strings.translate("Demo Version"),
                strings.translate("Check out ") + "app.vendor.example" + strings.translate(" for the full version."),
                null, null);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(exitCommand);
        alert.setCommandListener(this);
        display.setCurrent(alert, display.getCurrent());
    }

    /** Displays the options form. */
    private void showOptions() {
        // Built anew on each visit. Resume is offered only when a session exists, so the resume
        // branch of commandAction can rely on currentGame being set.
        optionsForm = new OptionsForm(this);
        optionsForm.addCommand(exitCommand);
        optionsForm.addCommand(menuCommand);
        if (currentGame != null) {
            optionsForm.addCommand(resumeCommand);
        }
        optionsForm.setCommandListener(this);
        display.setCurrent(optionsForm);
    }

    /**
     * Displays the help form.
     */
    private void showHelp() {
        // Constructing the form sets settings.helpSeen, which ends the help redirect in
        // showMainMenu.
        helpForm = new HelpForm(this);
        helpForm.addCommand(exitCommand);
        helpForm.addCommand(menuCommand);
        helpForm.setCommandListener(this);
        display.setCurrent(helpForm);
    }

    /**
     * Marks the game for restart.
     */
    public final void markRestart() {
        // Takes effect on the next showTrainer or showGame call, which then discards the session
        // whatever its mode.
        restartPending = true;
    }

    /**
     * Stops and discards the current game.
     */
    public static void discardGame() {
        // Requires a non-null session; every caller in this class checks first.
        currentGame.stop();
        currentGame = null;
    }

    /**
     * Shows the training mode.
     */
    private void showTrainer()  {
        // A session is kept only if its hasMoreRounds is false and no restart is pending. Anything
        // else is stopped and replaced by a new PracticeMode with Exit, Menu and Options. For
        // example, choosing Trainer while a session with rounds left is open stops that session
        // and builds a practice one.
        if (currentGame != null && (restartPending || currentGame.hasMoreRounds())) {
            discardGame();
            restartPending = false;
        }
        if (currentGame == null) {
            currentGame = new PracticeMode(this);
            currentGame.addCommand(exitCommand);
            currentGame.addCommand(menuCommand);
            currentGame.addCommand(optionsCommand);
            currentGame.setCommandListener(this);
        }
        display.setCurrent(currentGame);
    }

    /**
     * Shows the game mode.
     */
    private void showGame()  {
        // Mirror of showTrainer: a session is kept only if hasMoreRounds is true and no restart is
        // pending. A new LevelMode starts at the saved best level.
        if (currentGame != null && (restartPending || !currentGame.hasMoreRounds())) {
            discardGame();
            restartPending = false;
        }
        if (currentGame == null) {
            currentGame = new LevelMode(this, settings.bestLevel);
            currentGame.addCommand(exitCommand);
            currentGame.addCommand(menuCommand);
            currentGame.addCommand(optionsCommand);
            currentGame.setCommandListener(this);
        }
        display.setCurrent(currentGame);
    }

    public void pauseApp() {
    }

    public final void vibrate() {
        if (settings.vibrateOn) {
            // A 250 ms pulse, given only when vibration is enabled in settings.
            display.vibrate(250);
        }
    }

    /**
     * Stops the current game and waits for the sound thread to finish.
     */
    public void destroyApp(boolean unconditional) {
        // Stops any session, clears the sound player's running flag and joins its thread, so the
        // method returns only after that thread ends; an interrupt ends the wait early.
        if (currentGame != null) {
            discardGame();
        }
        soundPlayer.running = false;
        
        // make sure the sound thread is done before leaving
        try {
            soundPlayer.thread.join();
        } catch (InterruptedException ie) {
        }
    }
    
    /** Displays an error to the user. */
    public final void showError(String description, Exception ex) {
        // Stays up until dismissed, then returns to the screen that was showing.
        Alert alert = new Alert("Exception",
                description + ": " + ex.toString(),
                null, null);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, display.getCurrent());
    }

    /** Handles commands from all screens. */
    public void commandAction(Command c, Displayable d) {
        // Serves every screen built here. Commands are told apart by identity, and
        // List.SELECT_COMMAND comes from the implicit lists.
        if (c == menuCommand) {
            showMainMenu();
        } else if (c == List.SELECT_COMMAND) {
            // The main menu is matched by reference; any other list using this listener is the
            // language list.
            if (display.getCurrent() == mainMenu) {
                int sel = mainMenu.getSelectedIndex();
                if (sel == iconGuitar) {
                    showTrainer();
                } else if (sel == iconGame) {
                    showGame();
                } else if (sel == iconOptions) {
                    showOptions();
                } else if (sel == iconLanguage) {
                    // The order of names and flag images must match the case numbers in the
                    // language switch below; entry 3, for instance, maps to "pt".
                    languageMenu = new List(strings.translate("Select Language"), List.IMPLICIT,
                            new String[] { "English",
                                            "Français",
                                            "Deutsch",
                                            "Português-BR",
                                            "Español",
                                            "Català",
                                            "Italiano",
                                            "Nederlands",
                                            "Polski",
                                            "Română",
                                            "עברית",
                                            "Türkçe",
                                            "Русский",
                                            "Українська",
                                            "हिन्दी" },
                            new Image[] { loadImage("/en.png"),
                                            loadImage("/fr.png"),
                                            loadImage("/de.png"),
                                            loadImage("/pt.png"),
                                            loadImage("/es.png"),
                                            loadImage("/ca.png"),
                                            loadImage("/it.png"),
                                            loadImage("/nl.png"),
                                            loadImage("/pl.png"),
                                            loadImage("/ro.png"),
                                            loadImage("/he.png"),
                                            loadImage("/tr.png"),
                                            loadImage("/ru.png"),
                                            loadImage("/ua.png"),
                                            loadImage("/hi.png")});
                    languageMenu.addCommand(menuCommand);
                    languageMenu.setCommandListener(this);
                    display.setCurrent(languageMenu);
                } else if (sel == iconStats) {
                    // The Reset command on this form is handled below; it writes into settings and
                    // refreshes this same form.
                    statsForm = new StatsForm();
                    statsForm.addCommand(exitCommand);
                    statsForm.addCommand(menuCommand);
                    statsForm.addCommand(resetCommand);
                    statsForm.setCommandListener(this);
                    statsForm.updateStats();
                    display.setCurrent(statsForm);
                } else if (sel == iconNotes) {
                    // Tuning plays notes, so with sound off an alert is shown over the menu
                    // instead.
                    if (settings.soundOn) {
                        tuningCanvas = new FretboardCanvas(this);
                        tuningCanvas.addCommand(exitCommand);
                        tuningCanvas.addCommand(menuCommand);
                        tuningCanvas.setCommandListener(this);
                        display.setCurrent(tuningCanvas);
                    } else {
                        // display warning that sounds should be turned on
                        Alert alert = new Alert(strings.translate("Need sound"),
                                strings.translate("Tuning is not possible without sound turned on!"), null, null);
                        alert.setTimeout(Alert.FOREVER);
                        display.setCurrent(alert, display.getCurrent());
                    }
                } else if (sel == iconHelp) {
                    showHelp();
                } else if (sel == iconCart) {
                    // If the platform cannot handle the request, the exception is reported through
                    // showError.
                    try {
                        // open the purchase page
                        platformRequest("http://www.vendor.example/app/buy.php");
                    } catch (ConnectionNotFoundException ex) {
                        showError(strings.translate(
                                "Unable to access Web site."), ex);
                    }
                } else if (sel == iconConnect) {
                    // The query carries the MIDlet-Version property and the current language code,
                    // with "en" used when no language was loaded.
                    try {
                        // check online for an update
                        platformRequest("http://w.updates.example/upgrade.php?utm_source=GTDemo&demo=GuitarTrainer&ver="
                                + getAppProperty("MIDlet-Version") + "&lang="
                                + (strings.languageCode != null ? strings.languageCode : "en"));
                    } catch (ConnectionNotFoundException ex) {
                        showError(strings.translate(
                                "Unable to access Web site."), ex);
                    }
                } else if (sel == iconExit) {
                    // destroyApp has to run before notifyDestroyed, because the platform does not
                    // call it when the MIDlet reports its own end.
                    destroyApp(true);
                    notifyDestroyed();
                }
            } else {
                // The selected index picks a language code; index 13 is stored as "ua", matching
                // its flag file name.
                int sel = languageMenu.getSelectedIndex();
                switch (sel) {
                    case 0:
                        settings.language = "en";
                        break;

                    case 1:
                        settings.language = "fr";
                        break;

                    case 2:
                        settings.language = "de";
                        break;

                    case 3:
                        settings.language = "pt";
                        break;

                    case 4:
                        settings.language = "es";
                        break;

                    case 5:
                        settings.language = "ca";
                        break;

                    case 6:
                        settings.language = "it";
                        break;

                    case 7:
                        settings.language = "nl";
                        break;

                    case 8:
                        settings.language = "pl";
                        break;

                    case 9:
                        settings.language = "ro";
                        break;

                    case 10:
                        settings.language = "he";
                        break;

                    case 11:
                        settings.language = "tr";
                        break;

                    case 12:
                        settings.language = "ru";
                        break;

                    case 13:
                        settings.language = "ua";
                        break;

                    case 14:
                        settings.language = "hi";
                        break;

                    // An unknown index leaves the language as it was; the reload below still runs.
                    default:
                        break;
                }
                // Reload the translations first, then rebuild the commands and the game panel so
                // their labels follow the new language, then rebuild the menu. A live session
                // swaps its old Exit, Menu and Options for the rebuilt ones, which commandAction
                // matches.
                strings.loadLanguage(settings.language);
                if (currentGame != null) {
                    currentGame.removeCommand(exitCommand);
                    currentGame.removeCommand(menuCommand);
                    currentGame.removeCommand(optionsCommand);
                }
                initCommands();
                if (currentGame != null) {
                    currentGame.addCommand(exitCommand);
                    currentGame.addCommand(menuCommand);
                    currentGame.addCommand(optionsCommand);
                    currentGame.updatePanel();
                }
                showMainMenu();
            }
        }  else if (c == resetCommand) {
            // Zeroes hits, misses and practice time in settings, refreshes the form, then shows a
            // confirmation for 5000 ms before returning to the stats form.
            Alert confirm = new Alert(strings.translate("Stats reset"),
                strings.translate("Statistics have been reset."), null,
                AlertType.CONFIRMATION);
            confirm.setTimeout(5000);
            settings.hits = 0;
            settings.misses = 0;
            settings.practiceSeconds = 0;
            statsForm.updateStats();
            display.setCurrent(confirm, statsForm);
        } else if (c == resumeCommand) {
            // hasMoreRounds picks the mode to reopen. Because showGame and showTrainer keep a
            // session that matches their mode, the session comes back unchanged.
            if (currentGame.hasMoreRounds()) {
                showGame();
            } else {
                // show training form
                showTrainer();
            }
        } else if (c == optionsCommand) {
            showOptions();
        } else if (c == restartCommand) {
            // Sets the restart flag, then reopens the session's own mode, which discards the
            // session and builds a new one. For example, a session without more rounds comes back
            // as a fresh PracticeMode.
            markRestart();
            if (currentGame.hasMoreRounds()) {
                showGame();
            } else {
                // show training form
                showTrainer();
            }
        } else  if (c == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
        }
        // Requests garbage collection after every command, since many screens and images are
        // rebuilt on each visit.
        System.gc();
    }
    
    /**
     * Loads the specified image resource.
     * @param name name of  the image resource.
     * @return the corresponding Image object.
     */
    public final Image loadImage(String name) {
        // Returns null when the resource cannot be read, after showing an error alert; callers
        // store the null as it is.
        Image image = null;
        try {
            image = Image.createImage(name);
        } catch (IOException ex) {
            showError("Unable to load Image: ", ex);
        }
        return image;
    }
}
