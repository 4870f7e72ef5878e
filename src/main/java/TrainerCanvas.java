import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Base for trainer screens. Each round shows a 3x3 grid of note buttons where one holds the target
 * pitch class and the other eight hold distinct other pitch classes. Subclasses choose the board
 * position and handle answers.
 */
public abstract class TrainerCanvas extends GameCanvas implements Runnable {
    protected Graphics graphics;
    protected GuitarTrainer midlet;

    protected int targetString;
    protected int targetFret;
    protected int targetValue;
    private NoteButton[] cells;
    protected NoteButton correctCell;

    protected long seconds;
    protected volatile boolean inputEnabled;
    private volatile boolean paused;
    protected int canvasWidth;
    protected int canvasHeight;

    protected FretboardView fretboard;
    protected int missCount;

    protected int hitCount;
    private Thread thread;
    private NumberPool numberPool;
    private boolean started;

    public TrainerCanvas(GuitarTrainer trainer) {
        super(false);
        this.started = false;
        this.paused = true;
        this.midlet = trainer;
        this.numberPool = new NumberPool();
        // Create the 3x3 button grid
        this.cells = new NoteButton[9];
        int grid = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // The key runs from '1' to '9' in row order, matching the phone's digit keys.
                this.cells[grid] = new NoteButton(-1, '1' + grid);
                grid++;
            }
        }
        this.fretboard = new FretboardView(GuitarTrainer.settings.tuning);
        // Full screen replaces the offscreen buffer, so it comes before the layout.
        this.setFullScreenMode(true);
        // This must come after the cells and the fretboard exist, because it lays them out and
        // renders. It also fetches the Graphics object that render draws into.
        this.sizeChanged(this.getWidth(), this.getHeight());
        this.inputEnabled = true;
        this.hitCount = 0;
        this.missCount = 0;
    }

    protected void start() {
        this.setPaused(false);
        this.thread = new Thread(this, "Game Canvas");
        this.thread.setPriority(Thread.MIN_PRIORITY);
        this.thread.start();
        this.started = true;
    }

    protected abstract void prepareRound();

    protected final void newRound() {
        this.prepareRound();
        // The target must be in 0..11, because it is used below as an index into the 12-entry
        // pool.
        this.targetValue = GuitarTrainer.settings.tuning.pitchClass(this.targetString, this.targetFret);
        int correctIndex = GuitarTrainer.random.nextInt(9);
        // Fill the pool with every pitch class except the target; the other cells draw from it
        NumberPool pool = this.numberPool;
        pool.numbers.removeAllElements();
        for (int i = 0; i < 12; i++) {
            pool.numbers.addElement(new Integer(i));
        }
        // Removing by index works only because the pool was just filled in order, so each index
        // equals its value.
        pool.numbers.removeElementAt(this.targetValue);
        this.correctCell = this.cells[correctIndex];
        this.correctCell.setNote(this.targetValue);
        this.correctCell.reset(false);
        for (int i = 0; i < 9; i++) {
            if (i == correctIndex) continue;
            NoteButton btn = this.cells[i];
            // Eight cells draw from the eleven remaining values. Each drawn value is removed, so
            // no two cells repeat and the pool never runs empty.
            int randIdx = GuitarTrainer.random.nextInt(pool.numbers.size());
            Integer val = (Integer)pool.numbers.elementAt(randIdx);
            pool.numbers.removeElementAt(randIdx);
            btn.setNote(val.intValue());
            this.cells[i].reset(false);
        }
        this.fretboard.setSelection(this.targetString, this.targetFret);
        this.fretboard.clearHighlight();
        GuitarTrainer.settings.tuning.playString(this.targetString, this.targetFret, false);
        this.render(true);
    }

    protected abstract void updateState(boolean refresh);

    public abstract boolean hasMoreRounds();

    /**
     * Synchronized because key, pointer and size callbacks all redraw the shared Graphics. The
     * whole canvas is cleared first, then the subclass draws, then the cells, and the fretboard is
     * drawn last on top.
     */
    protected final synchronized void render(boolean flush) {
        this.graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        this.graphics.setColor(Theme.colorBack);
        this.graphics.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        this.updateState(false);
        this.graphics.setFont(Theme.fontSmall);
        for (int i = 0; i < 9; i++) {
            this.cells[i].draw(this.graphics);
        }
        this.fretboard.paint(this.graphics);
        if (flush) {
            this.flushGraphics();
        }
    }

    protected abstract void onCellSelected(NoteButton cell);

    protected void keyPressed(int keyCode) {
        if (!this.inputEnabled) {
            return;
        }
        switch (keyCode) {
            // '0' replays the current string and is never treated as a cell key.
            case '0': {
                GuitarTrainer.settings.tuning.playString(this.targetString, this.targetFret, false);
                return;
            }
        }
        // Cell keys are checked before game actions, so a digit never scrolls the fretboard.
        for (int i = 0; i < 9; i++) {
            if (!this.cells[i].matchesKey(keyCode)) continue;
            this.onCellSelected(this.cells[i]);
            this.render(true);
            return;
        }
        // Left-handed, the two scroll directions are swapped.
        int direction = this.getGameAction(keyCode);
        if (direction == Canvas.LEFT) {
            if (!GuitarTrainer.settings.leftHanded) {
                this.fretboard.scrollBack();
            } else {
                this.fretboard.scrollForward();
            }
        } else if (direction == Canvas.RIGHT) {
            if (GuitarTrainer.settings.leftHanded) {
                this.fretboard.scrollBack();
            } else {
                this.fretboard.scrollForward();
            }
        }
        this.render(true);
    }

    protected void pointerPressed(int x, int y) {
        if (!this.inputEnabled) {
            return;
        }
        // A tap on the fretboard only replays the note and skips the redraw.
        if (this.fretboard.hitTest(x, y)) {
            GuitarTrainer.settings.tuning.playString(this.targetString, this.targetFret, false);
            return;
        }
        for (int i = 0; i < 9; i++) {
            if (!this.cells[i].contains(x, y)) continue;
            this.onCellSelected(this.cells[i]);
            break;
        }
        this.render(true);
    }

    public final void stop() {
        // Input is switched off first so no callback runs during the join.
        this.inputEnabled = false;
        try {
            this.thread.interrupt();
            this.thread.join();
        }
        catch (InterruptedException e) {
        }
    }

    protected void showNotify() {
        // The thread is created only on the first show.
        if (!this.started) {
            this.start();
        }
        this.setPaused(false);
        this.render(true);
    }

    protected void hideNotify() {
        this.setPaused(true);
    }

    /**
     * Returns the previous value.
     */
    public final synchronized boolean setPaused(boolean pause) {
        boolean was = this.paused;
        this.paused = pause;
        return was;
    }

    public final synchronized boolean isPaused() {
        return this.paused;
    }

    public void updatePanel() {
        this.fretboard.setMode(GuitarTrainer.settings.helperMode, true);
    }

    protected void sizeChanged(int width, int height) {
        this.canvasWidth = width;
        this.canvasHeight = height;
        this.graphics = this.getGraphics();
        int headerHeight = Theme.fontBold.getHeight();
        // The 4 pixels are the gaps around the panel. For example, with height 320 and a 16-pixel
        // font: gridHeight 300, panelHeight 150, panelY 170.
        int gridHeight = this.canvasHeight - headerHeight - 4;
        int panelHeight = gridHeight / 2;
        int panelY = headerHeight + 4 + panelHeight;
        int boardAreaHeight = FretboardView.computePreferredHeight(GuitarTrainer.settings.tuning);
        // The fretboard keeps at least its preferred height, and the buttons move below it.
        // Otherwise it takes the full half.
        if (panelHeight < boardAreaHeight) {
            panelHeight = gridHeight - boardAreaHeight;
            panelY = headerHeight + 4 + boardAreaHeight;
        } else {
            boardAreaHeight = panelHeight;
        }
        // Three buttons and two 4-pixel gaps are centred. At width 240 this gives btnWidth 68 and
        // gridStartX (240-204-8)/2 = 14.
        int btnWidth = Math.max(NoteButton.getLabelWidth(Theme.fontSmall), this.canvasWidth / 3 - 12);
        int btnHeight = Math.max(Theme.fontSmall.getHeight() + 2, panelHeight / 3 - 12);
        int gridStartX = (this.canvasWidth - btnWidth * 3 - 8) / 2;
        int gridStartY = panelY + (panelHeight - btnHeight * 3 - 8) / 2;
        int grid = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                this.cells[grid].setBounds(gridStartX + col * (btnWidth + 4), gridStartY + row * (btnHeight + 4), btnWidth, btnHeight);
                grid++;
            }
        }
        // The fretboard is inset 2 pixels on each side.
        this.fretboard.setBounds(2, headerHeight + 2, this.canvasWidth - 4, boardAreaHeight);
        this.updatePanel();
        this.render(true);
    }
}
