import javax.microedition.lcdui.Graphics;

/** The practice mode game canvas. */
public final class PracticeMode extends TrainerCanvas {
    /** practice mode stats labels */
    private String hitLabel;
    private String missLabel;
    
    public PracticeMode(GuitarTrainer midlet) {
        super(midlet);
        fretboard.setMaxFret(GuitarTrainer.settings.maxFret);
    }

    /**
     * In this mode elapsed time counts up from zero.
     */
    protected final void start() {
        seconds = 0;
    	newRound();
        super.start();
    }

    public final boolean hasMoreRounds() {
    	return false;
    }
    
    public final void updatePanel() {
    	super.updatePanel();
        hitLabel = GuitarTrainer.strings.translate("H:");
        missLabel = GuitarTrainer.strings.translate("M:");
    }

    protected final void onCellSelected(NoteButton cell) {
        int sleepTime;
        setPaused(true); // disable user interaction to prevent input while we are still checking the answer
        if (cell.matchesNote(targetValue)) {
            cell.setPressed(true, true);
            hitCount++;
            GuitarTrainer.settings.hits++;
            sleepTime = 400;
            fretboard.setHighlight(true, Theme.colorGreen, cell.useFlats);
        } else {
            cell.setPressed(true, false);
            // On a wrong answer the correct cell is also shown as correct, and the pause is the
            // longer 800 ms.
            correctCell.setPressed(true, true);
            missCount++;
            GuitarTrainer.settings.misses++;
            midlet.vibrate();
            sleepTime = 800;
            fretboard.setHighlight(true, Theme.colorRed, correctCell.useFlats);
        }

        render(true);

        // Wait a moment so the user can see the correct answer before the next round resets the fretboard.
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException ignored) {
        }

        // After 180 counted seconds, every answer shows the demo alert.
        if (seconds > 180) {
            midlet.showDemoAlert();
        }

        // Input and the clock resume before the next round is prepared.
        setPaused(false);
        newRound();
    }

    protected final void prepareRound() {
        if (GuitarTrainer.settings.focusString >= 0 &&
            GuitarTrainer.settings.focusString < GuitarTrainer.settings.tuning.stringCount) {
            // A stored focusString within the tuning's string range fixes the string. A value of -1
            // or any out-of-range value picks one at random.
            targetString = GuitarTrainer.settings.focusString;
        } else {
            targetString = GuitarTrainer.random.nextInt(GuitarTrainer.settings.tuning.stringCount);
        }
        // This range matches the setMaxFret call in the constructor.
        targetFret = GuitarTrainer.random.nextInt(GuitarTrainer.settings.maxFret);
    }
    
    protected final void updateState(boolean full) {
    	int top = Theme.fontBold.getHeight() + 1;
    	if (full) {
    		graphics.setClip(0, 0, canvasWidth, top);
    		graphics.setColor(Theme.colorBack);
    		graphics.fillRect(0, 0, canvasWidth, top);
    	}
    	graphics.setColor(Theme.colorFrame);
    	graphics.setFont(Theme.fontBold);
    	// format and draw timer
    	String time = seconds % 60 < 10 ? "0" : "";
    	// For example, 125 seconds shows as "2:05".
    	time = Long.toString(seconds / 60) + ":" + time + Long.toString(seconds % 60);
    	graphics.drawString(time, 1, 0, Graphics.LEFT | Graphics.TOP);
    	// display percentage of correct answers and total number of hits and misses
    	String hits = "";
    	// Skipped before the first answer to avoid dividing by zero. 3 hits and 1 miss show "75%
    	// ".
    	if (hitCount + missCount > 0) {
    		hits += (100 * hitCount) / (hitCount + missCount) + "% ";
    	}
    	hits += hitLabel + hitCount + " " + missLabel + missCount;
    	graphics.drawString(hits, canvasWidth - 1, 0, Graphics.RIGHT | Graphics.TOP);
    	graphics.drawLine(0, top, canvasWidth, top);
    	if (full) {
    		flushGraphics(0, 0, canvasWidth, top);
    	}
    }
    
    public final void run() {
        // make sure that the canvas is shown before generating any rounds and updating the info
        while (!isShown()) {
            Thread.yield();
        }

        try {
            while (inputEnabled) {
                Thread.sleep(1000);
                // The clock only advances while no answer is being checked, because onCellSelected
                // pauses it meanwhile.
                if (!isPaused()) {
                    seconds++;
                    // Lifetime total, which LevelMode also adds to.
                    GuitarTrainer.settings.practiceSeconds++;
                    updateState(true);
                }
            }
        } catch (InterruptedException e) {
            // exit the game loop
        }
    }
}
