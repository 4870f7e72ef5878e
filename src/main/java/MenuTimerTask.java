import java.util.TimerTask;

/**
 * Implements a timer task for automatic
 * exit from the splash screen.
 */
final class MenuTimerTask extends TimerTask {
    
    // Parent MIDlet
    private GuitarTrainer trainer;
    
    /**
     * Creates new MenuTimerTask instance for the
     * specified MIDlet.
     */
    public MenuTimerTask(GuitarTrainer trainer) {
        // The task's run() calls showMainMenu from the timer's own thread; SplashCanvas cancels
        // the timer on any key, pointer or hide.
        this.trainer = trainer;
    }
    
    /**
     * This method is executed by the timer task.
     */
    public final void  run() {
        // shows the main menu
        trainer.showMainMenu();
    }
}
