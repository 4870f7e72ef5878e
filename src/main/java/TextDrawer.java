import javax.microedition.lcdui.Graphics;

/**
 * Draws note names in a 5-pixel-high bitmap font, for the compact fretboard where the phone's
 * fonts do not fit. Each glyph is 4 pixels wide and followed by a 1-pixel gap.
 */
public final class TextDrawer {
    /** The characters that have a glyph. */
    private static final String CHARS = "ABCDEFG#b";

    /** One glyph per character of CHARS: five rows of four bits, top row first, bit 3 leftmost. */
    private static final int[] GLYPHS = {
            0x69F99, 0xE9E9E, 0x78887, 0xE999E, 0xF8E8F, 0xF8E88, 0x78B97, 0x5F5F5, 0x88E9E
    };

    private int color;

    public final void setColor(int color) {
        this.color = color;
    }

    /** Draws the text with its top-left corner at (x, y). */
    public final void draw(Graphics g, String text, int x, int y) {
        g.setColor(color);
        for (int i = 0; i < text.length(); i++) {
            int index = CHARS.indexOf(text.charAt(i));
            if (index >= 0) {
                int glyph = GLYPHS[index];
                for (int row = 0; row < 5; row++) {
                    for (int col = 0; col < 4; col++) {
                        if (((glyph >> ((4 - row) * 4 + 3 - col)) & 1) != 0) {
                            g.fillRect(x + col, y + row, 1, 1);
                        }
                    }
                }
            }
            x += 5;
        }
    }
}
