import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A note button with its label and bounds on the game screen. */
public final class NoteButton {
	/** The pitch class displayed on this button. 0 = C, 1 = C#/Db, etc. */
	private short note;

	/** The key that triggers this button. */
	private int keyCode;

	/** The button color. */
	private int color;

	/** Button and label positions. */
	private int left, top, width, height;

	/** True button is currently pressed. */
	private boolean pressed = false;

	/** True if this note should be displayed with flats (Eb instead of D#). */
	public boolean useFlats;

    /**
     * Starts unpressed in the default color. setNote also picks a random sharp or flat spelling,
     * so a caller that needs a fixed spelling must set useFlats after construction.
     */
    public NoteButton(int note, int key) {
    	color = Theme.colorGreen;
    	this.keyCode = key;
    	setNote(note);
    }
    
    /** Set the bounding rectangle for this button. */
    public final void setBounds(int x, int y, int width, int height) {
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
    }
    
    /** Compute the width necessary to ensure that any string label fits in a button. */
    public static int getLabelWidth(Font font) {
    	// Width of "F#" plus 2 pixels. FretboardCanvas uses it as the minimum button width.
    	return font.stringWidth("F#") + 2;
    }
    
    public final void setNote(int val) {
        note = (short) val;
        // Each newly assigned note gets a 50/50 choice of spelling, which draw passes on as
        // !useFlats.
        useFlats = (GuitarTrainer.random.nextInt(2) == 0);
    }
    
    public final void reset(boolean hit) {
        pressed = false;
        color = Theme.colorGreen;
    }
    
    public final void setPressed(boolean buttonDown, boolean correct) {
    	pressed = buttonDown;
    	// The color shows only while pressed, and draw uses grey otherwise. A wrong answer shows
    	// red.
    	color = correct ? Theme.colorGreen : Theme.colorRed;
    }

    /** @return true if the keyCode matches the allowed mapping for this note. */
    public final boolean matchesKey(int keyCode) {
        return this.keyCode == keyCode;
    }
    
    /** @return true if the given point lies inside this button. */
    public final boolean contains(int x, int y) {
        // Half-open bounds, so a point on the right or bottom edge is outside.
        return (x >= left && x < (left + width) && y >= top && y < (top + height));
    }

    /** @return true if the given pitch class matches this note. */
    public final boolean matchesNote(int val) {
       return this.note == (short)val;
    }

    public final void draw(Graphics g) {
        // A negative note draws nothing, which also keeps noteName from indexing with a negative
        // remainder.
        if (note < 0) {
            return;
        }
        // The outline drawn below covers width + 1 by height + 1 pixels, so the clip is one pixel
        // larger.
        g.setClip(left, top, width + 1, height + 1);
        // draw button background
        g.setColor(pressed ? color : Theme.colorGrey);
        g.fillRoundRect(left, top, width, height, width / 4, height / 4);
        g.setColor(Theme.colorWhite);
        g.drawRoundRect(left, top, width, height, width / 4, height / 4);
        // draw note label
        String label = Tuning.noteName(note, !useFlats);
        Font fmedium = g.getFont();
        g.setColor(Theme.colorBlack);
        g.drawString(label,
                left + (width - fmedium.stringWidth(label)) / 2,
                top + (height - fmedium.getHeight()) / 2,
                Graphics.LEFT | Graphics.TOP);
    }
}
