import javax.microedition.lcdui.Graphics;

/** The level mode game canvas. */
public final class LevelMode extends TrainerCanvas {
	/** The parameters of a single level. */
	private static final class Level {
		/** Hits needed to complete the level. */
		final int goalHits;
		/** Seconds to reach the goal. */
		final int timeLimit;
		/** Exclusive upper bound of the target fret, and the end of the playable neck. */
		final int maxFret;
		final int bonusPoints;
		/** False hides the string labels of the neck. */
		final boolean showLabels;

		Level(int goalHits, int timeLimit, int maxFret, int bonusPoints, boolean showLabels) {
			this.goalHits = goalHits;
			this.timeLimit = timeLimit;
			this.maxFret = maxFret;
			this.bonusPoints = bonusPoints;
			this.showLabels = showLabels;
		}
	}

	/**
	 * Indexed by the zero-based level. The fields read here are maxFret, timeLimit, goalHits,
	 * bonusPoints and showLabels.
	 */
	private static final Level[] LEVELS = new Level[] {
	    new Level( 4, 60,  4,   25, true),
	    new Level( 4, 60,  5,   50, true),
	    new Level( 4, 60,  6,  100, true),
	    new Level( 5, 60,  5,  150, true),
	    new Level( 5, 60,  6,  200, true),
	    new Level( 5, 60,  7,  250, true),
	    new Level( 6, 60,  7,  300, true),
	    new Level( 6, 60,  8,  350, true),
	    new Level( 8, 60,  8,  400, true),
	    new Level( 8, 60,  9,  500, true),
	    new Level( 8, 60, 10,  600, true),
	    new Level( 8, 60, 11,  700, true),
	    new Level(10, 60, 11,  850, true),
	    new Level(10, 50, 12, 1000, true),
	    new Level(10, 40, 12, 1500, true),
	    new Level(10, 40, 12, 2000, false),
	    new Level(10, 40, 13, 2200, false),
	    new Level(10, 40, 14, 2400, false),
	    new Level(10, 40, 15, 2600, false),
	    new Level(12, 40, 16, 2800, false),
	    new Level(12, 40, 17, 3000, false),
	    new Level(12, 40, 18, 3200, false),
	    new Level(12, 40, 19, 3400, false),
	    new Level(12, 40, 20, 3600, false),
	    new Level(12, 40, 21, 3800, false),
	    new Level(12, 40, 22, 4000, false),
	    new Level(12, 40, 23, 4200, false),
	    new Level(14, 40, 24, 4500, false),
	    new Level(20, 40, 24, 5000, false)
    };
	/** level mode settings */
	private short level;
	private int goalHits = 0;
	private int score = 0;
	
    public LevelMode(GuitarTrainer midlet, int level) {
        super(midlet);
        // Zero-based index into LEVELS, shown to the player as level + 1.
        this.level = (short)level;
    }

    public final boolean hasMoreRounds() {
    	return true;
    }
    
    protected final void prepareRound() {
        targetString = GuitarTrainer.random.nextInt(GuitarTrainer.settings.tuning.stringCount);
        // The fret range grows with the level's maxFret.
        targetFret = GuitarTrainer.random.nextInt(LEVELS[level].maxFret);
    }

    private void startLevel(int n) {
    	// Finishing the last entry ends the game with the final score and returns to the main
    	// menu.
    	if (n == LEVELS.length) {
    		// Strict < means a score equal to topScore reads as a new top, which is the case after
    		// the completion step has just stored it.
    		showMessage(new String[] { GuitarTrainer.strings.translate("CONGRATULATIONS!"),
                                       GuitarTrainer.strings.translate("All levels completed."),
                                       GuitarTrainer.strings.translate(score < GuitarTrainer.settings.topScore ?
                                    		                           "Final Score: " :
                                                                       "New Top Score: ") + score }, 6000);
    		GuitarTrainer.discardGame();
    		this.midlet.showMainMenu();
    		return;
    	}
    	
    	// only the first five levels are playable, later ones show the demo alert
    	if (n > 4) {
            this.midlet.showDemoAlert();
    		return;
    	}

    	level = (short) n;
    	// hitCount counts toward goalHits. Both counts restart for each level,
    	// while score carries over.
    	missCount = 0;
    	hitCount = 0;
    	// In this mode seconds counts down from the level's time limit.
    	seconds = LEVELS[n].timeLimit;
    	goalHits = LEVELS[n].goalHits;
    	// A helper mode of 0 falls back to 1. Levels with showLabels false pass 0 instead.
    	byte labels = GuitarTrainer.settings.helperMode != 0 ? GuitarTrainer.settings.helperMode : (byte) 1;
    	fretboard.setMode(LEVELS[n].showLabels ? labels : (byte)0, true);
        fretboard.setMaxFret(LEVELS[n].maxFret);
    	// Records the zero-based index of the highest level started.
    	if (level > GuitarTrainer.settings.highestLevel) {
    		GuitarTrainer.settings.highestLevel = level;
    	}
        showMessage(new String[] { GuitarTrainer.strings.translate("LEVEL ") + (n + 1),
                                   GuitarTrainer.strings.translate("Goal: ") + goalHits + GuitarTrainer.strings.translate(" hits"),
                                   Long.toString(seconds) + GuitarTrainer.strings.translate(" seconds") }, 3000);
        newRound();
        System.gc();
    }
    
    protected final void onCellSelected(NoteButton cell) {
        int sleepTime;
        setPaused(true); // disable user interaction to prevent input while we are still checking the answer
        if (cell.matchesNote(targetValue)) {
            cell.setPressed(true, true);
            hitCount++;
            // Scoring is +10 per hit and −5 per miss, never below 0.
            score += 10;
            GuitarTrainer.settings.hits++;
            sleepTime = 400;
            fretboard.setHighlight(true, Theme.colorGreen, cell.useFlats);

            // if level completed
            if (hitCount == goalHits) {
            	// Message: Level completed
                showMessage(new String[] { GuitarTrainer.strings.translate("LEVEL COMPLETED"),
                                           GuitarTrainer.strings.translate("Bonus Points: ") + LEVELS[level].bonusPoints,
                                           GuitarTrainer.strings.translate("Time Bonus: ") + seconds * 5 }, 2000);

                // The time bonus is 5 points per remaining second. With 12 seconds left and 100
                // bonus points, 160 is added.
                score += LEVELS[level].bonusPoints + seconds * 5;
                // topScore is raised here, when a level is completed, and when time runs out.
                if (score > GuitarTrainer.settings.topScore) {
                	GuitarTrainer.settings.topScore = score;
                }
                // startLevel calls newRound itself when it starts a level, so this path returns
                // without calling it again.
                startLevel(level + 1);
                setPaused(false);
                return;
            }
        } else {
            cell.setPressed(true, false);
            correctCell.setPressed(true, true);
            missCount++;
            score -= 5;
            if (score < 0) {
            	score = 0;
            }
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
        
        setPaused(false);
        newRound();
    }

    protected final void updateState(boolean full) {
    	int top = Theme.fontBold.getHeight() + 1;
    	if (full) {
    		graphics.setClip(0, 0, canvasWidth, top);
    		graphics.setColor(Theme.colorBack);
    		graphics.fillRect(0, 0, canvasWidth, top);
    	}
    	graphics.setFont(Theme.fontBold);
		// The timer turns red (0xff0000) at 10 seconds or less.
		graphics.setColor(seconds > 10 ? Theme.colorFrame : 0xff0000);
    	// format and draw timers
    	String time = seconds % 60 < 10 ? "0" : "";
    	time = Long.toString(seconds / 60) + ":" + time + Long.toString(seconds % 60);
    	graphics.drawString(time, 1, 0, Graphics.LEFT | Graphics.TOP);
    	graphics.setColor(Theme.colorFrame);
        String levelStr = GuitarTrainer.strings.translate("Lvl ") + (level + 1);
        // In right-to-left text the score comes before the level label.
        if (GuitarTrainer.strings.rtl) {
            levelStr = score + "  " + levelStr;
        } else {
            levelStr = levelStr + "  " + score;
        }
        graphics.drawString(levelStr, canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(hitCount + "/" + goalHits, canvasWidth - 1, 0, Graphics.RIGHT | Graphics.TOP);
    	graphics.drawLine(0, top, canvasWidth, top);
    	if (full) {
    		flushGraphics(0, 0, canvasWidth, top);
    	}
    }

    /** Display an alert covering most of the game screen.
     * 
     * @param text the text to display in the alert 
     * @param timeout the timeout
     */
    private void showMessage(String[] text, long timeout) {
    	// setPaused returns the prior state, which is restored at the end. This stops the clock
    	// during the message, and a caller that was already paused keeps that state.
    	boolean wasPaused = setPaused(true);
    	render(false);
    	// compute the width and height of this alert
        int textLineHeight = Theme.fontMedium.getHeight() + 1;
        // Each line gets the font height + 1, plus 10 pixels of padding. Two lines of a 15-pixel
        // font give 42.
        int height = text.length * textLineHeight + 10;
    	int w, width = 0;
    	for (int i = 0; i < text.length; i++) {
    		if ((w = Theme.fontMedium.stringWidth(text[i])) > width) {
    			width = w;
    		}
    	}
    	width += 10;
    	// center the alert box on the screen
    	int x = (canvasWidth - width) / 2;
    	int y = (canvasHeight - height) / 2;
    	// The clip extends 5 pixels to cover the shadow, which is offset by 5.
    	graphics.setClip(x, y, width + 5, height + 5);
    	graphics.setColor(Theme.colorShade);
        graphics.fillRect(x + 5, y + 5, width, height);
        graphics.setColor(Theme.colorEdge);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(Theme.colorBorder);
        graphics.drawRect(x, y, width, height);
        graphics.setFont(Theme.fontMedium);
        graphics.setColor(Theme.colorSelect);
        for (int i = 0; i < text.length; i++) {
            graphics.drawString(text[i], x + width / 2, y + 5 + i * textLineHeight, Graphics.HCENTER | Graphics.TOP);
        }
    	flushGraphics();
		// display for the given timeout and then remove alert
		try {
			// Blocks the calling thread for the whole timeout.
			Thread.sleep(timeout);
		} catch (InterruptedException ignored) {
		}
		// A full redraw removes the box.
		render(true);
    	setPaused(wasPaused);
    }
    
    public final void run() {
        // make sure that the canvas is shown before generating any rounds and updating the info
        while (!isShown()) {
            Thread.yield();
        }
        startLevel(level);
        try {
            while (inputEnabled) {
                Thread.sleep(1000);
                if (!isPaused()) {
                	// Counts down only while no answer or message is pending.
                	seconds--;
                	if (seconds <= 0) {
                		// Alert: Game over
                		showMessage(new String[] { GuitarTrainer.strings.translate("GAME OVER"),
                                                   GuitarTrainer.strings.translate(score < GuitarTrainer.settings.topScore ?
                                                		                           "Final Score: " :
                                                                                   "New Top Score: ") + score }, 4000);
                		// The score shown as a new top score is kept as one.
                		if (score > GuitarTrainer.settings.topScore) {
                			GuitarTrainer.settings.topScore = score;
                		}
                		// bestLevel, like highestLevel, holds a zero-based index.
                		if (level > GuitarTrainer.settings.bestLevel) {
                			GuitarTrainer.settings.bestLevel = level;
                		}
                		// Clears the loop condition before leaving the game.
                		inputEnabled = false;
                		GuitarTrainer.discardGame();
                		this.midlet.showMainMenu();
                    	return;
                	}
                    GuitarTrainer.settings.practiceSeconds++;
                    updateState(true);
                }
            }
        } catch (InterruptedException e) {
            // exit the game loop
        }
    }
}
