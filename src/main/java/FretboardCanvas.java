/*
 * Shows the open strings of the current tuning as a grid of note buttons, three per row, under a
 * fretboard view, and sounds them on input. The constructor builds one button per string from the
 * shared settings, then calls sizeChanged, which lays out the buttons and fetches the graphics
 * object that redraw paints with. Every change of button or board state is followed by a full
 * redraw. pluck and playSequence both press a button and select its string on the board, redraw,
 * then release it and clear the selection.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** The fretboard canvas showing the open strings of the current tuning. */
public final class FretboardCanvas extends GameCanvas {
    /** width and height of the screen */
    private int width, height;
	
	/** number of rows */
	private int rows;
	
    /** the canvas graphics object */
    private Graphics graphics;

	/** fretboard display element */
    private FretboardView board;
    
    /** the main midlet */
    private GuitarTrainer trainer;
    
    /** tuning label */
	private String tuningName;
    
    /** notes on strings */
    private NoteButton[] stringButtons;
    
    /** Create the Fretboard screen. */
    public FretboardCanvas(GuitarTrainer midlet) {
        super(false);
        trainer = midlet;
        short strCount = GuitarTrainer.settings.tuning.stringCount;
        stringButtons = new NoteButton[strCount];
        for (int i = 0; i < strCount; i++) {
            // String i is bound to the digit key '1' + i, so the first string answers to '1'.
            stringButtons[i] = new NoteButton(GuitarTrainer.settings.tuning.pitchClass(i, 0), '1' + i);
            stringButtons[i].useFlats = !GuitarTrainer.settings.tuning.usesSharps();
        }
        board = new FretboardView(GuitarTrainer.settings.tuning);
        tuningName = GuitarTrainer.settings.tuning.describe();
        board.setSelection(-1, -1);
        // Rows are rounded up: 6 strings give 2 rows, 7 give 3, 4 give 2.
        rows = strCount / 3 + (strCount % 3 != 0 ? 1 : 0);
        
        // call sizeChanged to lay out the components
    	sizeChanged(getWidth(), getHeight());
        redraw();
    }

    private synchronized void redraw() {
    	graphics.setClip(0, 0, width, height);
    	graphics.setColor(Theme.colorBack);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Theme.colorFrame);
        graphics.setFont(Theme.fontBold);
        // The tuning label is drawn at the top, in the band above the board, whose layout reserves
        // labelHeight.
        graphics.drawString(tuningName, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
        if (GuitarTrainer.soundPlayer.sequenceSupported) {
            graphics.setFont(Theme.fontInfo);
            graphics.drawString(GuitarTrainer.strings.translate("Hit 0 to play sequence"),
                                width / 2, height, Graphics.HCENTER | Graphics.BOTTOM);
        }
        board.paint(graphics);
        graphics.setFont(Theme.fontLarge);
        for (int i = 0; i < stringButtons.length; i++) {
        	stringButtons[i].draw(graphics);
        }
    	flushGraphics();
    }

    private void pluck(int i) {
        stringButtons[i].setPressed(true, true);
        board.setSelection(i, -1);
        redraw();
        // Holds the open string (fret 0) for 1500 ms, passing wait as true, before the button is
        // released.
        GuitarTrainer.settings.tuning.playNote(i, 0, 1500, true);
        stringButtons[i].setPressed(false, true);
        board.setSelection(-1, -1);
        redraw();
    }
    
    private void playSequence() {
        if (!GuitarTrainer.soundPlayer.sequenceSupported) {
        	return;
        }
        // The whole tuning plays as one sequence at 1000 ms per note, and the loop below steps the
        // highlight one string per second to match it.
        GuitarTrainer.settings.tuning.sendTuning(false);
        for (int i = 0; i < stringButtons.length; i++) {
            stringButtons[i].setPressed(true, true);
            board.setSelection(i, -1);
            redraw();
    		try {
    			Thread.sleep(1000);
    		} catch (InterruptedException ignored) {
    		}
            stringButtons[i].setPressed(false, true);
            redraw();
        }
        board.setSelection(-1, -1);
        redraw();
    }

    protected final void keyPressed(int keyCode) {
    	// Key '0' is tested first; no string button uses it, since the string keys start at '1'.
    	if (keyCode == '0') {
    		playSequence();
    		return;
    	}
        for (int i = 0; i < stringButtons.length; i++) {
            if (stringButtons[i].matchesKey(keyCode)) {
                pluck(i);
                return;
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        // A tap on the board plays the whole sequence and takes priority over any button it
        // overlaps.
        if (board.hitTest(x, y)) {
            playSequence();
            return;
        }
        for (int i = 0; i < stringButtons.length; i++) {
            if (stringButtons[i].contains(x, y)) {
                pluck(i);
                return;
            }
        }
    }
    
    protected final void sizeChanged(int w, int h) {
    	width = w;
    	height = h;
        graphics = getGraphics();
        // compute size of fretboard
        int labelHeight = Theme.fontBold.getHeight();
        int infoHeight = Theme.fontInfo.getHeight();
        int boardHeight = FretboardView.computePreferredHeight(GuitarTrainer.settings.tuning);
        // The board always gets at least a third of the screen height.
        if (boardHeight < height / 3) {
        	boardHeight = height / 3;
        }
        // distribute the remaining space between the note buttons
    	int buttonWidth = (width - 10) / 3 - 6;
    	int minSize = NoteButton.getLabelWidth(Theme.fontLarge);
        if (buttonWidth < minSize) {
        	buttonWidth = minSize;
        }
        // The height left after the board, the label, the info line, 10 pixels of margin and the
        // gaps between rows is split evenly among the rows.
        int buttonHeight = (height - boardHeight - labelHeight - infoHeight - 10 - (rows - 1) * 3) / rows;
    	minSize = Theme.fontLarge.getHeight() + 2;
        if (buttonHeight < minSize) {
        	buttonHeight = minSize;
        }
        // This centers the grid: with width 240 and buttons 70 wide, left = (240 - 210 - 6) / 2 =
        // 12.
        int left = (width - buttonWidth * 3 - 6) / 2;
    	// The button block is centered vertically in the space between the board and the info
    	// line.
    	int top = boardHeight + labelHeight + (height - boardHeight - labelHeight - infoHeight -
                buttonHeight * rows - (rows - 1) * 3) / 2;
    	for (int r = 0; r < rows; r++) {
        	for (int c = 0; c < 3; c++) {
        		int buttonIdx = r * 3 + c;
        		if (buttonIdx < stringButtons.length) {
        			stringButtons[buttonIdx].setBounds(left + c * (buttonWidth + 3), top + r * (buttonHeight + 3),
                                                   buttonWidth, buttonHeight);
        		}
        	}
    	}
    	board.setBounds(5, labelHeight + 5, width - 10, boardHeight);
        board.setMode((byte) 2, false);
    	// repaint the whole screen
        redraw();
    }
}
