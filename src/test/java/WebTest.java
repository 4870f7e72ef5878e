import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** J8: Help and its Website item. */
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
            if (help.get(i).getLabel() != null) {
                labels.append(help.get(i).getLabel()).append('|');
            }
        }
        assertEquals("Overview|Training|Game Mode|Tuning Notes|Controls|Credits|Website:|",
                labels.toString());
        StringItem site = (StringItem) help.get(help.size() - 1);
        // what the phone does when the user activates the link
        help.commandAction((Command) Phone.field(site, Item.class, "defaultCommand"), site);
        Phone.waitForRequest(site.getText());
        Phone.toMenu();
    }
}
