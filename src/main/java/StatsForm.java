/*
 * Shows lifetime practice statistics from the shared GuitarTrainer.settings: hits and misses with
 * their share of all tries, total tries, practice time as hours, minutes and seconds, top score
 * and highest level. The constructor builds one labelled StringItem per figure, fills them through
 * updateStats, then appends them in display order. updateStats only resets text on existing items,
 * so it can be called again to refresh the form in place.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class StatsForm
extends Form {
    private StringItem totalHitsItem;
    private StringItem missesItem;
    private StringItem triesItem;
    private StringItem timeItem;
    private StringItem topScoreItem;
    private StringItem levelItem;

    public StatsForm() {
        super(GuitarTrainer.strings.translate("Statistics"));
        this.totalHitsItem = new StringItem(GuitarTrainer.strings.translate("Total Hits: "), null);
        // Each item fills its own row.
        this.totalHitsItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        this.missesItem = new StringItem(GuitarTrainer.strings.translate("Total Misses: "), null);
        this.missesItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        this.triesItem = new StringItem(GuitarTrainer.strings.translate("Total Tries: "), null);
        this.triesItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        this.timeItem = new StringItem(GuitarTrainer.strings.translate("Total Time: "), null);
        this.timeItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        this.topScoreItem = new StringItem(GuitarTrainer.strings.translate("Top Score: "), null);
        this.topScoreItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        this.levelItem = new StringItem(GuitarTrainer.strings.translate("Highest Level: "), null);
        this.levelItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        // This must follow the creation of all six items, since updateStats writes into each of
        // them, so every item has its text before it joins the form.
        this.updateStats();
        this.append(this.totalHitsItem);
        this.append(this.missesItem);
        this.append(this.triesItem);
        this.append(this.timeItem);
        this.append(this.topScoreItem);
        this.append(this.levelItem);
    }

    public final void updateStats() {
        // A zero total is replaced by 1 as the divisor, so with no tries both percentages read 0%
        // instead of dividing by zero.
        int total = GuitarTrainer.settings.misses + GuitarTrainer.settings.hits;
        // Integer division truncates, so 2 hits in 3 tries gives 200 / 3 = 66%.
        this.totalHitsItem.setText(Integer.toString(GuitarTrainer.settings.hits) + " (" + 100 * GuitarTrainer.settings.hits / (total == 0 ? 1 : total) + "%)");
        this.missesItem.setText(Integer.toString(GuitarTrainer.settings.misses) + " (" + 100 * GuitarTrainer.settings.misses / (total == 0 ? 1 : total) + "%)");
        this.triesItem.setText(Integer.toString(total));
        // For 3725 seconds, 3725 / 3600 = 1, 3725 / 60 % 60 = 2 and 3725 % 60 = 5, giving "1h, 2m,
        // 5s".
        this.timeItem.setText(Integer.toString(GuitarTrainer.settings.practiceSeconds / 3600) + "h, " + Integer.toString(GuitarTrainer.settings.practiceSeconds / 60 % 60) + "m, " + Integer.toString(GuitarTrainer.settings.practiceSeconds % 60) + "s");
        this.topScoreItem.setText(Integer.toString(GuitarTrainer.settings.topScore));
        // The stored level is shown plus one, so a stored 0 displays as 1.
        this.levelItem.setText(Integer.toString(GuitarTrainer.settings.highestLevel + 1));
    }
}
