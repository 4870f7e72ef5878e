/*
 * Starts at the main menu once for the class, so the tests share the running app and its language
 * setting. One test walks the Help form's labelled items and fires the Website item's default
 * command, expecting a request for the item's text. The others expect the purchase page request
 * and an update check whose query carries the app version and language code.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** J8: Help and its Website item; J9 and J10: the purchase page and the update check. */
public class WebTest {

    @BeforeClass
    public static void startAtMenu() {
        Phone.startAtMenu();
    }

    @Test
    public void helpShowsEverySectionAndVisitsTheWebsite() {
        Phone.select("Help");
        Phone.waitFor("help", () -> Phone.current() instanceof HelpForm);
        HelpForm help = (HelpForm) Phone.current();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < help.size(); i++) {
            // Only labelled items count, each followed by a bar, so unlabelled text does not
            // affect the expected string.
            if (help.get(i).getLabel() != null) {
                labels.append(help.get(i).getLabel()).append('|');
            }
        }
        assertEquals("Overview|Training|Game Mode|Tuning Notes|Controls|Credits|Website:|",
                labels.toString());
        // The website item must be the form's last item.
        StringItem site = (StringItem) help.get(help.size() - 1);
        // what the phone does when the user activates the link
        help.commandAction((Command) Phone.field(site, Item.class, "defaultCommand"), site);
        Phone.waitForRequest(site.getText());
        Phone.toMenu();
    }

    @Test
    public void getFullVersionRequestsThePurchasePage() {
        Phone.select("Get Full Version");
        Phone.waitForRequest("http://www.vendor.example/app/buy.php");
    }

    @Test
    public void checkForUpdateSendsTheVersionAndLanguage() {
        Phone.select("Language");
        Phone.waitFor("the language list", () -> "Select Language".equals(Phone.title()));
        // In German the entries are renamed, so the update entry is picked by its German text and
        // English is restored for later tests.
        Phone.select("Deutsch");
        Phone.waitFor("the menu in German", () -> "Guitar Trainer".equals(Phone.title()));
        Phone.select("Nach Update suchen");
        Phone.waitForRequest("http://w.updates.example/upgrade.php?utm_source=GTDemo&demo=GuitarTrainer&ver="
                + GuitarTrainer.instance.getAppProperty("MIDlet-Version") + "&lang=de");
        Phone.select("Sprache");
        Phone.waitFor("the language list", () -> "Sprache wählen".equals(Phone.title()));
        Phone.select("English");
        Phone.waitFor("the menu in English", () -> "Guitar Trainer".equals(Phone.title()));
    }
}
