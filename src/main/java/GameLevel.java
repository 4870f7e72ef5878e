/*
 * Runs the timed game mode. A table of level specs sets, for each level, the hits needed, the
 * seconds allowed, the fret range asked and the bonus. run waits until the canvas is shown, loads
 * the start level, and then counts lastTick down once a second while visible is false.
 * onButtonPressed scores each answer and, once the goal is reached, adds the bonus and calls
 * loadLevel for the next level. showMessage and the answer feedback set visible to true, so the
 * clock stands still during popups and pauses.
 */
import javax.microedition.lcdui.Graphics;

public final class GameLevel extends TrainerCanvas {
    
    // parameters of a single level
    private static class LevelSpec {
        /**
         * Correct answers needed to finish the level; loadLevel copies it into the outer goalHits
         * field.
         */
        public int goalHits;
        /**
         * Seconds on the clock at level start; whatever is left when the goal is reached becomes
         * the time bonus.
         */
        public int seconds;
        /**
         * Exclusive upper bound for targetFret and the value passed to fretRuler.setFretLimit; a
         * limit of 4 asks frets 0 to 3.
         */
        public int fretLimit;
        /**
         * Fixed points added on completing the level, on top of the time bonus.
         */
        public int bonusPoints;
        /**
         * When false, loadLevel passes 0 to setLabelOptions whatever the helper mode setting is.
         */
        public boolean showLabels;
    }

    // level specifications
    private static final LevelSpec[] levels = {
        new LevelSpec() {{ goalHits =  4;   seconds =  60;   fretLimit =   4;   bonusPoints =     25;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  4;   seconds =  60;   fretLimit =   5;   bonusPoints =     50;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  4;   seconds =  60;   fretLimit =   6;   bonusPoints =    100;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  5;   seconds =  60;   fretLimit =   5;   bonusPoints =    150;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  5;   seconds =  60;   fretLimit =   6;   bonusPoints =    200;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  5;   seconds =  60;   fretLimit =   7;   bonusPoints =    250;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  6;   seconds =  60;   fretLimit =   7;   bonusPoints =    300;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  6;   seconds =  60;   fretLimit =   8;   bonusPoints =    350;   showLabels =  true; }},
        
        new LevelSpec() {{ goalHits =  8;   seconds =  60;   fretLimit =   8;   bonusPoints =    400;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  8;   seconds =  60;   fretLimit =   9;   bonusPoints =    500;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  8;   seconds =  60;   fretLimit =  10;   bonusPoints =    600;   showLabels =  true; }},
        new LevelSpec() {{ goalHits =  8;   seconds =  60;   fretLimit =  11;   bonusPoints =    700;   showLabels =  true; }},
        new LevelSpec() {{ goalHits = 10;   seconds =  60;   fretLimit =  11;   bonusPoints =    850;   showLabels =  true; }},
        new LevelSpec() {{ goalHits = 10;   seconds =  50;   fretLimit =  12;   bonusPoints =   1000;   showLabels =  true; }},
        new LevelSpec() {{ goalHits = 10;   seconds =  40;   fretLimit =  12;   bonusPoints =   1500;   showLabels =  true; }},

        // no labels from here on
        
        new LevelSpec() {{ goalHits = 10;   seconds =  40;   fretLimit =  12;   bonusPoints =   2000;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 10;   seconds =  40;   fretLimit =  13;   bonusPoints =   2200;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 10;   seconds =  40;   fretLimit =  14;   bonusPoints =   2400;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 10;   seconds =  40;   fretLimit =  15;   bonusPoints =   2600;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 12;   seconds =  40;   fretLimit =  16;   bonusPoints =   2800;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 12;   seconds =  40;   fretLimit =  17;   bonusPoints =   3000;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 12;   seconds =  40;   fretLimit =  18;   bonusPoints =   3200;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 12;   seconds =  40;   fretLimit =  19;   bonusPoints =   3400;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 12;   seconds =  40;   fretLimit =  20;   bonusPoints =   3600;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 12;   seconds =  40;   fretLimit =  21;   bonusPoints =   3800;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 12;   seconds =  40;   fretLimit =  22;   bonusPoints =   4000;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 12;   seconds =  40;   fretLimit =  23;   bonusPoints =   4200;   showLabels = false; }},
        
        new LevelSpec() {{ goalHits = 14;   seconds =  40;   fretLimit =  24;   bonusPoints =   4500;   showLabels = false; }},
        new LevelSpec() {{ goalHits = 20;   seconds =  40;   fretLimit =  24;   bonusPoints =   5000;   showLabels = false; }}
    };
    
    /**
     * Zero-based index into levels; shown to the player as level + 1 and stored as-is in
     * unlockedLevel and bestLevel.
     */
    private short level;
    /**
     * Hits needed in the current level; roundNumber counts hits toward it, and the level ends when
     * the two are equal.
     */
    private int goalHits = 0;
    /**
     * Accumulates across every level of one game and is clamped at zero on misses.
     */
    private int score = 0;
    
    public GameLevel(GuitarTrainer trainer, int startAt) {
        super(trainer);
        // The start level is only stored here; run loads it once the canvas is shown.
        level = (short)startAt;
    }
    
    public final boolean isPlaying() {
        return true;
    }

    protected final void prepareRound() {
        // pick a random string and a fret within the level's limit
        targetString = GuitarTrainer.random.nextInt(GuitarTrainer.settings.tuning.stringCount);
        // nextInt(fretLimit) yields 0 to fretLimit - 1, so the first level, with limit 4, asks
        // frets 0 to 3.
        targetFret = GuitarTrainer.random.nextInt(levels[level].fretLimit);
    }
    
    // starts the given level, or ends the game once all levels are done
    private void loadLevel(int newLevel) {
        // levels has 29 entries, so this branch runs when loadLevel is called with 29, which
        // follows completing index 28.
        if (newLevel == levels.length) {
            showMessage(
                new String[] {
                    GuitarTrainer.strings.translate("CONGRATULATIONS!"),
                    GuitarTrainer.strings.translate("All levels completed."),
                    (GuitarTrainer.strings.translate(score < GuitarTrainer.settings.topScore ? "Final Score: " : "New Top Score: ") + score)
                },
                6000L
            );
            // showMessage has already slept its 6000 ms by now, so the game ends and the menu
            // appears only after the message.
            GuitarTrainer.endGame();
            trainer.showMenu();
        }
        else {
            // levels past the fifth are handed over to the trainer
            if (newLevel > 4) trainer.showResults();
            else {
                level = (short)newLevel;
                attempts = 0;
                roundNumber = 0;
                // The clock restarts at the level's full time, so time left over from the previous
                // level counts only through its bonus.
                lastTick = levels[newLevel].seconds;
                goalHits = levels[newLevel].goalHits;
        
                // labels follow the settings, at least 1, unless the level turns them off
                byte labels = GuitarTrainer.settings.helperMode != 0 ? GuitarTrainer.settings.helperMode : (byte)1;
                fretRuler.setLabelOptions(levels[newLevel].showLabels ? labels : (byte)0, true);
        
                fretRuler.setFretLimit(levels[newLevel].fretLimit);
                
                // update the unlocked stuff
                if (level > GuitarTrainer.settings.unlockedLevel) GuitarTrainer.settings.unlockedLevel = level;
                        
                // notify about starting the level, lasting for a few seconds
                showMessage(
                    new String[] {
                        GuitarTrainer.strings.translate("LEVEL ") + (newLevel + 1),
                        GuitarTrainer.strings.translate("Goal: ") + goalHits + GuitarTrainer.strings.translate(" hits"),
                        Long.toString(lastTick) + GuitarTrainer.strings.translate(" seconds")
                    },
                    3000L
                );
        
                // nextRound runs after the 3000 ms popup has closed, so the first target appears
                // once the message is gone.
                nextRound();
                System.gc();
            }
        }
    }
    
    protected final void onButtonPressed(FretButton played) {
        // Pause before the next round: 400 ms after a hit and 800 ms after a miss, so the correct
        // fret stays on screen longer.
        int nap = 0;
        // With visible set, run skips its countdown for the whole feedback and pause.
        setVisible(true);
        if (played.isNote(targetNote)) {
            played.setLit(true, true);
            roundNumber++;
            score += 10;
            GuitarTrainer.settings.hits++;
            nap = 400;
            fretRuler.setHint(true, Theme.hintColor, played.useFlats);

            // instead of just starting a new round, also advance or finish the level
            if (roundNumber == goalHits) {
                showMessage(
                    new String[] {
                        GuitarTrainer.strings.translate("LEVEL COMPLETED"),
                        GuitarTrainer.strings.translate("Bonus Points: ") + levels[level].bonusPoints,
                        GuitarTrainer.strings.translate("Time Bonus: ") + (lastTick * 5L)
                    },
                    2000L
                );

                // grant points for completing the level
                score += levels[level].bonusPoints + (lastTick * 5L);
                // The top score is updated here as well as at game over, so points from a
                // completed level are kept even if time later runs out.
                if (score > GuitarTrainer.settings.topScore) GuitarTrainer.settings.topScore = score;
                                
                // go on to next level or the end of the game, whichever's next
                loadLevel(level + 1);
                
                setVisible(false);
                return;
            }
        }
        else {
            // mark the wrong button
            played.setLit(true, false);
            
            // but also show the correct response
            selectedButton.setLit(true, true);
            // attempts counts misses only and is reset for each level by loadLevel.
            attempts++;
            score -= 5;
            // Example: a miss at a score of 3 gives -2, which is clamped to 0.
            if (score < 0) score = 0;
            GuitarTrainer.settings.misses++;
            trainer.vibrate();
            nap = 800;
            fretRuler.setHint(true, Theme.missColor, selectedButton.useFlats);
        }
        
        // short pause, then set up for the next round
        redraw(true);
        // The sleep blocks the calling thread, and an interrupt only cuts the pause short.
        try { Thread.sleep(nap); } catch (InterruptedException ignore) {}
        setVisible(false);
        nextRound();
    }

    // status bar: time left, level and score, hits so far
    protected final void drawHints(boolean flush) {
        // The bar height is the title font height plus one, and the divider line is drawn at that
        // y.
        int h = Theme.titleFont.getHeight() + 1;
        // With flush false, nothing is cleared or flushed here and drawing goes through whatever
        // clip is already set.
        if (flush) {
            // clear this bit, then draw the info
            graphics.setClip(0, 0, canvasWidth, h);
            graphics.setColor(Theme.backgroundColor);
            graphics.fillRect(0, 0, canvasWidth, h);
        }
        
        graphics.setFont(Theme.titleFont);
        
        // draw the countdown; it turns red for the last ten seconds
        graphics.setColor(lastTick > 10L ? Theme.textColor : 0xff0000);
        // Minutes and zero-padded seconds: 65 gives 1:05 and 9 gives 0:09.
        String padding = (lastTick % 60L) < 10L ? "0" : "";
        String timeStr = java.lang.Long.toString(lastTick / 60L) + ":" + padding + java.lang.Long.toString(lastTick % 60L);
        graphics.drawString(timeStr, 1, 0, Graphics.LEFT | Graphics.TOP);
        
        // now draw the level and score, then the hits done so far
        graphics.setColor(Theme.textColor);
        String scoreStr = GuitarTrainer.strings.translate("Lvl ") + (level + 1) + "  " + score;
        graphics.drawString(scoreStr, canvasWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
        // The right edge shows hits against the goal, for example 3/8.
        graphics.drawString(Integer.toString(roundNumber) + "/" + Integer.toString(goalHits), canvasWidth - 1, 0, Graphics.TOP | Graphics.RIGHT);
        
        // line and flush
        graphics.drawLine(0, h, canvasWidth, h);
        if (flush) flushGraphics(0, 0, canvasWidth, h);
    }
    
    private void showMessage(String[] lines, long naptime) {
        
        // remember the previous state so it can be restored
        boolean wasVisible = setVisible(true);
        
        // The board is drawn first so the box sits on top of it.
        redraw(false);
        int lineHeight = Theme.messageFont.getHeight() + 1;

        // calculate the size of the bounding box
        int width = 0;
        // The box is 10 px taller than its lines, so three lines at a lineHeight of 15 give 55,
        // and the width is the widest line plus 5 px on each side.
        int height = 10 + lines.length * lineHeight;
        int x, y;
        int lw = 0;
        for (int i=0; i<lines.length; i++) if ((lw = Theme.messageFont.stringWidth(lines[i])) > width) width = lw;
        width += 10;
        x = (canvasWidth - width) / 2;
        y = (canvasHeight - height) / 2;
        
        // draw the box with its shadow
        graphics.setClip(x, y, width + 5, height + 5);
        graphics.setColor(Theme.shadowColor);
        graphics.fillRect(x + 5, y + 5, width, height);
        graphics.setColor(Theme.popupColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(Theme.borderColor);
        graphics.drawRect(x, y, width, height);
        
        // draw the strings
        graphics.setFont(Theme.messageFont);
        graphics.setColor(Theme.messageColor);
        for (int i=0; i<lines.length; i++) {
            // Each line is centred on the box and placed 5 px below its top plus one lineHeight
            // per earlier line.
            graphics.drawString(lines[i], x + width / 2, y + 5 + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        flushGraphics();
        
        // sleep for an amount of time before redrawing the fretboard
        try { Thread.sleep(naptime); } catch (InterruptedException ignore) {}
        redraw(true);
        
        // and restore the original visibility state
        setVisible(wasVisible);
    }
    
    public final void run() {
        
        // wait until it's actually shown
        while (!isShown()) Thread.yield();
        // level still holds startAt from the constructor at this point.
        loadLevel(level);
        
        try {
            while (active) {
                // count down once a second unless paused
                Thread.sleep(1000L);
                // visible is true while popups and answer feedback are up, so those seconds are
                // not counted.
                if (!visible) {
                    lastTick--;
                    
                    // at the end of time, show some info and get back to the menu
                    if (lastTick <= 0) {
                        // The label is chosen before topScore is updated below, so the comparison
                        // is made against the old top score.
                        showMessage(
                            new String[] {
                                GuitarTrainer.strings.translate("GAME OVER"),
                                (GuitarTrainer.strings.translate(score < GuitarTrainer.settings.topScore ? "Final Score: " : "New Top Score: ") + score)
                            },
                            4000L
                        );
                        if (score > GuitarTrainer.settings.topScore) GuitarTrainer.settings.topScore = score;
                        // bestLevel records the zero-based index of the level being played when
                        // time ran out.
                        if (level > GuitarTrainer.settings.bestLevel) GuitarTrainer.settings.bestLevel = level;
                        active = false;
                        GuitarTrainer.endGame();
                        trainer.showMenu();
                        return;
                    }
                    
                    // do the time keeping
                    GuitarTrainer.settings.secondsPlayed++;
                    // Only the status bar is repainted each second, with its own clear and flush.
                    drawHints(true);
                }
            }
        }
        catch (InterruptedException e) {
            // An interrupt ends the thread without any game-over handling or score recording.
            return;
        }
    }
}
