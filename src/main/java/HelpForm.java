/*
 * Builds a scrolling help page of translated sections, each made of a centered heading,
 * left-aligned body text and a spacer, and ending with credits and a website hyperlink. Its
 * constructor marks help as seen in the shared settings, which lets the main menu appear on the
 * next request. Choosing the hyperlink's Visit command reaches commandAction, which asks the
 * platform to open the site and reports any failure through the trainer's error alert.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

/**
 * Form that displays the help section.
 */
public final class HelpForm extends Form implements ItemCommandListener {

    /**
     * Used by commandAction for platformRequest and showError.
     */
    private GuitarTrainer trainer;

    public HelpForm(GuitarTrainer trainer) {
        // The title and every text below go through the shared translator, so the page follows the
        // language that is active when it is built.
        super(GuitarTrainer.strings.translate("Help"));
        this.trainer = trainer;
        StringItem hdr = new StringItem(GuitarTrainer.strings.translate("Overview"), null);
        // LAYOUT_2 selects MIDP 2 layout rules, under which the center and left directives take
        // effect; every heading and body repeats it.
        hdr.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_2);
        append(hdr);
        StringItem body = new StringItem(null, GuitarTrainer.strings.translate("Guitar Trainer is an educational game that will help you improve your working knowledge of the fretboard, as well as train your ear."));
        body.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_2);
        append(body);

        // Zero minimum width and 10 pixels of height leave a vertical gap between sections.
        Spacer spacer = new Spacer(0, 10);
        append(spacer);

        hdr = new StringItem(GuitarTrainer.strings.translate("Training"), null);
        hdr.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_2);
        append(hdr);
        body = new StringItem(null, GuitarTrainer.strings.translate("Training mode presents you with a random note on the fretboard, which you must identify by pressing the keypad key corresponding to the correct choice. There is no time limit, but hits (H) and misses (M) are accounted for statistical purposes."));
        body.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_2);
        append(body);
        body = new StringItem(null, GuitarTrainer.strings.translate("As you get more familiar with the frets, aim to increase your rate of hits as well as your speed."));
        body.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_2);
        append(body);

        spacer = new Spacer(0, 10);
        append(spacer);

        hdr = new StringItem(GuitarTrainer.strings.translate("Game Mode"), null);
        hdr.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_2);
        append(hdr);
        body = new StringItem(null, GuitarTrainer.strings.translate("The game mode introduces levels of increasing difficulty, with a specific target of hits to reach in a limited time. The goal is to reach the highest possible level and score, by completing the targets on time."));
        body.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_2);
        append(body);

        spacer = new Spacer(0, 10);
        append(spacer);

        hdr = new StringItem(GuitarTrainer.strings.translate("Tuning Notes"), null);
        hdr.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_2);
        append(hdr);
        body = new StringItem(null, GuitarTrainer.strings.translate("You can tune your instrument by listening to tuning notes from your mobile device. Select the appropriate tuning in the options, and make sure that sounds are enabled. Hit the key corresponding to the open string whose note you wish to hear. Hit 0 or touch the fretboard to listen to all notes in sequence."));
        body.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_2);
        append(body);

        spacer = new Spacer(0, 10);
        append(spacer);

        hdr = new StringItem(GuitarTrainer.strings.translate("Controls"), null);
        hdr.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_2);
        append(hdr);
        body = new StringItem(null, GuitarTrainer.strings.translate("Use the numeric keypad to hit the notes on the screen. Notes are arranged in rows corresponding to the rows of most phones. You may also use a stylus or touch pad to hit the notes directly on the screen."));
        body.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_2);
        append(body);
        body = new StringItem(null, GuitarTrainer.strings.translate("If sound is enabled, hit the 0 key or touch the fretboard to sound the note again. In the tuner, this will play all notes in sequence."));
        body.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_2);
        append(body);

        spacer = new Spacer(0, 10);
        append(spacer);
        hdr = new StringItem(GuitarTrainer.strings.translate("Credits"), null);
        hdr.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_2);
        append(hdr);
        // The link is appended after translation, so the lookup key stays the plain sentence.
        body = new StringItem(null, GuitarTrainer.strings.translate("Design and programming by Alex Sample. Icon set by Jordan Example")
                + " (http://www.icons.example/)."); // the link is not translated
        body.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_2);
        append(body);
        body = new StringItem(GuitarTrainer.strings.translate("Website:"),
                "http://" + "app.vendor.example", Item.HYPERLINK);
        body.setDefaultCommand(new Command(GuitarTrainer.strings.translate("Visit"), Command.ITEM, 1));
        // Only this item has the listener, so commandAction does not need to check which item or
        // command fired.
        body.setItemCommandListener(this);
        append(body);
        // Set last, after the form is fully built; showMainMenu checks this flag.
        GuitarTrainer.settings.helpSeen = true;
    }
    
    /**
     * Visit the Website.
     */
    public final void commandAction(Command c, Item item) {
        // Ignores its arguments; the address it opens is fixed rather than read from the item.
        try {
            // open the website
            trainer.platformRequest("http://app.vendor.example");
        } catch (ConnectionNotFoundException ex) {
            trainer.showError(GuitarTrainer.strings.translate(
                    "Unable to access Web site."), ex);
        }
    }
}
