/*
 * Holds the app-wide colors and fonts in static fields that the canvases read. The MIDlet
 * constructs it once; it replaces default colors with the display's scheme where that scheme
 * separates foreground from background, loads wood textures only on color displays and reduces
 * colors otherwise. It also measures a two-digit fret number and passes the width to
 * FretboardView.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Theme {
    // constant colors (RGB values)
    public static int colorGreen = 0x5DFC0A;
    public static int colorRed = 0xEE0000;
    public static int colorWhite = 0xFFFFFF;
    public static int colorBlack = 0x000000;
    public static int colorGrey = 0x777777;
    public static int colorLight = 0xFEBD1E;
    /**
     * Derived from colorLight, which is declared above and so already set: 0xFEBD1E minus 0x111111
     * is 0xEDAC0D.
     */
    public static int colorMid = colorLight - 0x111111;
    public static int colorMarker = 0xCC00FF;
    public static int colorString = 0xAAAAAA;

    // theme colors (RGB values)
    public static int colorText = colorBlack;
    public static int colorFore = colorWhite;
    public static int colorFrame = colorWhite;
    public static int colorBack = colorBlack;
    
    /** Theme color to use for edges or tinting. */
    public static int colorEdge = 0xBBBBBB;
    public static int colorBorder = 128;
    public static int colorSelect = colorBlack;
    public static int colorShade = 0x111111;
    public static Image woodImage = null;
    public static Image woodImageAlt = null;
    
    // scalable fonts
    public static Font fontSmall;
    public static Font fontBold;
    public static Font fontMeasure;
    public static Font fontMedium;
    public static Font fontTitle;
    public static Font fontInfo;
    public static Font fontLarge;
    
    /**
     * Initializes the theme colors from the display's color scheme,
     * loads the wood images and allocates the fonts.
     */
    public Theme(Display display) {
        // read the system color scheme
        int hfore = display.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
        int hback = display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND);
        int fore = display.getColor(Display.COLOR_FOREGROUND);
        int back = display.getColor(Display.COLOR_BACKGROUND);
        int border = display.getColor(Display.COLOR_BORDER);

        // Equal highlight colors give no contrast, so the defaults are kept in that case.
        if (hfore != hback) {
            colorBlack = hfore;
            colorGrey = hback;
        }
        if (fore != back) {
            // use system colors rather than custom ones
            colorText = fore;
            colorSelect = fore;
            colorFore = fore;
            colorFrame = fore;
            colorEdge = back;
            colorBack = back;
            colorWhite = border;
            colorBorder = border;
        }
        if (display.isColor()) {
            woodImage = GuitarTrainer.instance.loadImage("/wood1.png");
            woodImageAlt = GuitarTrainer.instance.loadImage("/wood2.png");
        } else {
            // minimize color usage
            colorMarker = 0xFFFFFF;
            colorString = 0x777777;
            colorGreen = 0x00FF00;
            // Recomputed from colorLight: 0xFEBD1E minus 0x1E1E1E is 0xE09F00.
            colorMid = colorLight - 0x1E1E1E;
        }

        // allocate fonts
        fontTitle = fontLarge = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD, Font.SIZE_LARGE);
        fontInfo = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        fontSmall = fontMedium = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,  Font.SIZE_MEDIUM);
        fontBold = Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_BOLD,  Font.SIZE_MEDIUM);
        
        // measure a two-digit fret number to set the fret widths
        fontMeasure = Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The width of "22" in the small monospace font sets the fret widths.
        FretboardView.initFretWidths(fontMeasure.stringWidth("22"));
    }

    public static void logCanvasSize(Canvas c) {
        int width = c.getWidth();
        int height = c.getHeight();

        new StringBuffer().append("Canvas=").append(width).append("x").append(height);
    }
}
