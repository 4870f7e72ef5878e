import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Provides a splash screen for the app.
 */
public final class SplashCanvas extends Canvas {

    // nonzero for beta builds
    private static final long BETA = 0L;
    
    // Parent MIDlet
    private GuitarTrainer trainer;
    
    // Splash screen image
    private Image splashImage;
    
    // Timer for automatic menu exit
    private Timer timer;
    
    /**
     * Creates a new SplashCanvas instance for the
     * specified MIDlet.
     */
    public SplashCanvas(GuitarTrainer trainer) {
        this.trainer = trainer;
        splashImage = trainer.loadImage("/splash.png");
        Theme.logCanvasSize(this);
        setFullScreenMode(true);
        
        // automatically exit after a time delay
        timer = new Timer();
        // Shows the menu after 5000 ms unless cancelled by input or hiding.
        timer.schedule(new MenuTimerTask(trainer), 5000);
    }
    
    /** Draws the splash screen. */
    public final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        
        // blank background
        g.setColor(splashImage == null ? 0xFF0000 : 0x0000FF);
        // Red marks a splash image that failed to load, blue a loaded one.
        g.fillRect(0, 0, width, height);
        
        // show splash image
        if (splashImage != null) {
            g.drawImage(splashImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        // display title in yellow
        g.setColor(0xFFFF00);
        g.setFont(Theme.fontTitle);
        g.drawString("Guitar Trainer", width / 2, 0, Graphics.TOP | Graphics.HCENTER);
        
        // display version and other information
        g.setFont(Theme.fontInfo);
        String version = "Version " + trainer.getAppProperty("MIDlet-Version");
        // BETA is 0 here, so no suffix is added.
        if (BETA > 0) {
            version += " BETA";
        }
        // Placed two pixels below the title's height.
        g.drawString(version + " DEMO", width / 2, Theme.fontTitle.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("www.vendor.example", width / 2, height - Theme.fontInfo.getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("\u00A9 Alex Sample 2007-8", width / 2, height, Graphics.BOTTOM | Graphics.HCENTER);
    }
    
    /** Handles key presses on splash screen. */
    protected final void keyPressed(int key) {
        // Cancel first so the timer task cannot show the menu a second time.
        timer.cancel();
        trainer.showMainMenu();
    }
    
    /** Handles pointer presses on splash screen. */
    protected final void pointerPressed(int x, int y) {
        timer.cancel();
        trainer.showMainMenu();
    }
    
    /** Stops the timer when switching apps. */
    protected final void hideNotify() {
        // A cancelled Timer cannot be restarted, so after hiding, the splash waits for a key or
        // pointer press.
        timer.cancel();
    }
    
    /** Redraw screen on resize. */
    protected final void sizeChanged(int width, int height) {
        // All positions derive from width and height.
        repaint();
    }
}
