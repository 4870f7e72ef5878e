/*
 * Draws a scrollable 24-fret guitar neck inside a rectangle and marks one selected string-and-fret
 * position on it. The static computeFretWidths fills a pixel-width table that all instances share,
 * so it must run before setBounds or paint. setBounds and setLabelOptions call layout, which works
 * out the label inset, neck height, string spacing and dot size from the bounds, fonts and string
 * count. select and the scroll methods move firstFret, and paint draws from all of this state.
 * When GuitarTrainer.settings.showNoteNames is set, the neck is mirrored: the nut is on the right
 * and the string names sit to its right.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FretRuler
{
    // Relative fret widths, scaled by 100000 (the last fret is 100000)
    private static final int[] fretRatios = {377549, 356359, 336358, 317480, 299661, 282842, 266967, 251984, 237841, 224492, 211892, 200000, 188774, 178179, 168179, 158740, 149830, 141421, 133483, 125992, 118920, 112246, 105946, 100000};
    
    private int originX;
    private int originY;
    private int boundsWidth;
    private int boundsHeight;
    /**
     * True when the fret font is too tall to give every string its own line, so TextRenderer's
     * smaller text is used for labels instead.
     */
    private boolean compactLabels;
    private TextRenderer textRenderer;

    /**
     * Whether paint writes the note name of the selected position instead of drawing the square
     * marker.
     */
    private boolean hintVisible = false;
    private boolean showFretNumbers = true;
    private boolean useAltNames = true;
    /**
     * 0 hides string names, 1 names each string by its note at firstFret, and any other value
     * names the open strings.
     */
    private byte labelMode = 1;
    
    private int dotSize;
    private int stringSpacing;
    /**
     * Pixels above the neck kept for fret numbers, or half a label height when fret numbers are
     * hidden.
     */
    private int topOffset;
    /**
     * Horizontal room beside the neck kept for the string-name labels.
     */
    private int neckInset;
    private int neckHeight;
    private int visibleFrets;
    /**
     * Frets from this index on are shaded with the fret-limit colour or image.
     */
    private int fretLimit = 24;
    private int hintColor = Theme.textColor;
    /**
     * -1 means nothing is selected. A negative selectedFret with a selected string highlights the
     * whole string instead of placing a marker.
     */
    private int selectedString = -1;
    private int selectedFret;
    /**
     * Index into fretWidths of the leftmost visible fret space. fretWidths[k] is the space that is
     * labelled fret number k+1.
     */
    private int firstFret;
    private Tuning tuning;

    /**
     * Entry 24 is a zero-width sentinel, so loops that run up to index 24 add nothing past the
     * last fret.
     */
    private static short[] fretWidths;
    
    public FretRuler(Tuning passedTuning)
    {
        tuning = passedTuning;
        textRenderer = new TextRenderer();
    }

    /**
     * scaleWidth becomes the pixel width of the last fret. scaleWidth * 377549 must fit in an int,
     * which allows up to 5688. With scaleWidth 10, entry 0 is 3775490/100000 = 37, entry 11 is 20
     * and entry 23 is 10.
     */
    public static void computeFretWidths(int scaleWidth)
    {
        fretWidths = new short[25];
        
        for (int i = 0; i < 24; i++) {
            fretWidths[i] = (short)((scaleWidth * fretRatios[i]) / 100000);
        }
        
        fretWidths[24] = 0;
    }

    private static int sumWidths(int first, int count)
    {
        int result = 0;
        
        for (int i = 0; i < count; i++) {
            result += fretWidths[first + i];
        }
        
        return result;
    }

    /**
     * Counts consecutive frets from first whose running width stays within maxWidth, and stops at
     * fret 24. With widths 37, 35, 33 and maxWidth 80, the sums are 37 and 72 (both fit), then 105
     * stops it, so the result is 2.
     */
    private static int countFretsFitting(int first, int maxWidth)
    {
        int count = 0;
        int sum = 0;
        
        while ((first < 24) && ((sum += fretWidths[first++]) <= maxWidth))
        {
            count++;
        }
        
        return count;
    }

    /**
     * Like countFretsFitting, but starts at last and goes down toward fret 0. last itself is
     * counted when it fits.
     */
    private static int countFretsBack(int last, int maxWidth)
    {
        int count = 0;
        int sum = 0;
        
        while (last >= 0)
        {
            if ((sum += fretWidths[last--]) > maxWidth) {
                break;
            }
            
            count++;
        }
        
        return count;
    }

    /**
     * Calls layout only when a setting really changes, because a change of label mode or
     * fret-number mode changes the insets and offsets.
     */
    public final void setLabelOptions(byte showStringNames, boolean showFretNames)
    {
        boolean doLayout = ((showStringNames != labelMode) || (showFretNames != showFretNumbers));
        labelMode = showStringNames;
        showFretNumbers = showFretNames;
        if (doLayout) layout();
    }

    private void layout()
    {
        Font font = Theme.fretFont;
        // For example, a 12-pixel font with six strings gives 72, so any bounds shorter than 72
        // switch to compact labels.
        compactLabels = (font.getHeight() * tuning.stringCount) > boundsHeight;
        
        if (showFretNumbers)
            topOffset = font.getHeight() + 1;
        else
            topOffset = (compactLabels ? TextRenderer.getHeight() : font.getHeight()) / 2;
        
        neckHeight = boundsHeight - topOffset;
        
        // The inset is sized for a two-character note name: "Fb" in the fret font, or two digit
        // widths in compact text. Half a label height is taken off the neck so the bottom label is
        // not clipped.
        if (labelMode != 0)
        {
            if (compactLabels) {
                neckInset = (2 * TextRenderer.getDigitWidth()) + 2;
                neckHeight -= TextRenderer.getHeight() / 2;
            } else {
                neckInset = font.stringWidth("Fb") + 2;
                neckHeight -= font.getHeight() / 2;
            }
        }
        else
        {
            neckInset = 3;
            neckHeight -= 3;
        }
        
        // Counted from fret 0, so select can tell whether the selected fret shows without
        // scrolling.
        visibleFrets = countFretsFitting(0, boundsWidth - neckInset);
        // Needs at least two strings. With neckHeight 100 and six strings the spacing is 20 and
        // dotSize is 10.
        stringSpacing = neckHeight / (tuning.stringCount - 1);
        dotSize = (50 * stringSpacing) / 100;
    }

    /**
     * Must be called before paint or contains, because layout derives all the spacing fields from
     * these values.
     */
    public final void setBounds(int x, int y, int width, int height)
    {
        originX = x;
        originY = y;
        boundsWidth = width;
        boundsHeight = height;
        layout();
    }

    /**
     * Hits only the neck's vertical band below the fret numbers. The horizontal range drops the
     * label inset on the right when the neck is mirrored and on the left otherwise.
     */
    public final boolean contains(int x, int y) {
        if (GuitarTrainer.settings.showNoteNames) {
            return (x >= originX) && (x < originX + boundsWidth - neckInset) && (y >= originY + topOffset) && (y < originY + topOffset + neckHeight);
        }
        else
            return (x >= originX + neckInset) && (x < originX + boundsWidth) && (y >= originY + topOffset) && (y < originY + topOffset + neckHeight);
    }

    /**
     * Gives each string one TextRenderer line plus a pixel, and adds one fret-font line for the
     * fret numbers.
     */
    public static int requiredHeight(Tuning tuning) {
        return ((TextRenderer.getHeight() + 1) * tuning.stringCount) + Theme.fretFont.getHeight();
    }

    /**
     * With fret 15 selected and 5 frets fitting back from it, nextInt(4) gives 0 to 3, so
     * firstFret is 14, 13, 12 or 11. The view then always opens before the selected fret and keeps
     * it in view.
     */
    public final void select(int stringIndex, int fretIndex)
    {
        selectedString = stringIndex;
        selectedFret = fretIndex;
        
        // Scroll to a random first fret that keeps the selected fret on screen
        if (selectedFret > visibleFrets) {
            // With fewer than two frets in view the view starts at the selected fret itself.
            int count = countFretsBack(fretIndex, boundsWidth - neckInset);
            firstFret = count < 2 ? selectedFret : selectedFret - 1 - GuitarTrainer.random.nextInt(count - 1);
        } else
            firstFret = 0;
    }

    /**
     * Stops at 23 so at least the last fret space stays in view.
     */
    public final void scrollForward()
    {
        if (firstFret < 23) firstFret++;
    }

    public final void scrollBack()
    {
        if (firstFret > 0) firstFret--;
    }

    public final void clearHint()
    {
        hintVisible = false;
    }

    public final void setHint(boolean flag, int color, boolean altName)
    {
        hintVisible = flag;
        hintColor = color;
        useAltNames = altName;
    }

    /**
     * Clamped to 24, the number of frets drawn.
     */
    public final void setFretLimit(int limit)
    {
        fretLimit = Math.min(limit, 24);
    }

    /**
     * Uses ceiling division so partial tiles cover the edges. For width 50 with 16-pixel tiles, 3
     * rem 2 gives 4 columns. The clip crops the overhang but stays set after returning, so callers
     * must restore their own clip.
     */
    private static void tileImage(Graphics g, Image img, int x, int y, int width, int height)
    {
        if (img == null) return;
        
        int iw = img.getWidth();
        int ih = img.getHeight();
        
        int stepsAcross = width / iw;
        if ((width % iw) != 0) stepsAcross++;
        
        int stepsDown = height / ih;
        if ((height % ih) != 0) stepsDown++;
        
        g.setClip(x, y, width, height);
        
        for (int j = 0; j < stepsDown; j++) {
            for (int k = 0; k < stepsAcross; k++) {
                g.drawImage(img, x + (k * iw), y + (j * ih), Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Drawing order: neck background, fret-limit shading, fret lines and inlays, nut, strings,
     * labels, then the marker or hint. Later layers overwrite earlier ones.
     */
    public final void paint(Graphics g)
    {
        g.setClip(originX, originY, boundsWidth, boundsHeight);
        g.setFont(Theme.fretFont);
        boolean leftHanded = GuitarTrainer.settings.showNoteNames;
        int count = countFretsFitting(firstFret, boundsWidth - neckInset);
        int cw;
        int off;
        
        // When the view reaches the end of the neck, it is drawn only as wide as the remaining
        // frets. off is the unused width, for example 200 - 150 - 20 = 30. The mirrored neck
        // starts at off so it still ends at the label inset.
        if ((firstFret + count) >= 24)
        {
            cw = sumWidths(firstFret, 24 - firstFret);
            off = boundsWidth - cw - neckInset;
        }
        else
        {
            cw = boundsWidth - neckInset;
            off = 0;
        }
        
        if (Theme.neckImage == null)
        {
            g.setColor(Theme.neckColor);
            g.fillRect(originX + (leftHanded ? off : neckInset), originY + topOffset, cw, neckHeight);
        }
        else
        {
            tileImage(g, Theme.neckImage, originX + (leftHanded ? off : neckInset), originY + topOffset, cw, neckHeight);
        }
        
        // clw is the width of the frets before the limit. The shaded part is the rest of the neck,
        // cw - clw, which lies at the left edge when mirrored.
        if ((firstFret + count) >= fretLimit)
        {
            int clw = sumWidths(firstFret, fretLimit - firstFret);
            
            if (Theme.fretLimitImage == null)
            {
                g.setColor(Theme.fretLimitColor);
                
                if (leftHanded) {
                    g.fillRect(originX + off, originY + topOffset, cw - clw, neckHeight);
                } else {
                    g.fillRect(originX + neckInset + clw, originY + topOffset, cw - clw, neckHeight);
                }
            }
            else if (leftHanded)
            {
                tileImage(g, Theme.fretLimitImage, originX + off, originY + topOffset, cw - clw, neckHeight);
            }
            else
            {
                tileImage(g, Theme.fretLimitImage, originX + neckInset + clw, originY + topOffset, cw - clw, neckHeight);
            }
        }
        
        // Restores the full clip after tileImage narrowed it.
        g.setClip(originX, originY, boundsWidth, boundsHeight);
        int offset = 0;
        
        // Draws count+1 lines, one on each side of the visible spaces. The i + firstFret <= 24
        // bound stops at the sentinel entry.
        for (int i = 0; (i <= count) && (i + firstFret <= 24); i++)
        {
            short width = fretWidths[i + firstFret];
            int x;
            
            if (leftHanded) {
                x = originX + off + cw - offset;
            } else {
                x = originX + neckInset + offset;
            }
            
            g.setColor(1052688);
            g.drawLine(x, originY + topOffset, x, originY + topOffset + neckHeight - 1);
            
            // Index k is fret number k+1, so indices 2, 4, 6 and 8 put single dots on frets 3, 5,
            // 7 and 9 and their octaves. Each dot is centred in the space after the line, which
            // lies to the left of the line when mirrored.
            switch ((i + firstFret) % 12)
            {
            case 2:
            case 4:
            case 6:
            case 8:
                int ix;
                if (leftHanded) {
                    ix = x - (width / 2) - (dotSize / 2);
                } else {
                    ix = x + (width / 2) - (dotSize / 2);
                }
                
                g.setColor(6316128);
                g.fillArc(ix, originY + topOffset + (neckHeight / 2) - (dotSize / 2), dotSize, dotSize, 0, 360);
                break;
            // Index 11 is fret 12 and, by the modulo, index 23 is fret 24. Both get two dots, at
            // one and two thirds of the neck height.
            case 11:
                int ix1;
                if (leftHanded) {
                    ix1 = x - (width / 2) - (dotSize / 2);
                } else {
                    ix1 = x + (width / 2) - (dotSize / 2);
                }
                
                g.setColor(6316128);
                g.fillArc(ix1, originY + topOffset + (neckHeight / 3) - (dotSize / 2), dotSize, dotSize, 0, 360);
                g.fillArc(ix1, originY + topOffset + ((2 * neckHeight) / 3) - (dotSize / 2), dotSize, dotSize, 0, 360);
            }
            
            offset += width;
        }
        
        int vOffset = (compactLabels ? TextRenderer.getHeight() : Theme.fretFont.getHeight()) / 2;
        
        // The nut bar is drawn only when the view starts at fret 0. It goes at the right end of
        // the neck when mirrored.
        if (firstFret == 0)
        {
            g.setColor(6697779);
            g.fillRect(originX + (leftHanded ? off + cw - 3 : neckInset - 1), originY + topOffset - 2, 4, neckHeight + 4);
        }
        
        g.setColor(Theme.stringColor);
        
        for (int j = 0; j < tuning.stringCount; j++)
        {
            // Row j shows string index stringCount - j - 1, so the highest-indexed string is on
            // top. The colour is only switched while a whole string is highlighted.
            if (selectedFret < 0 && selectedString >= 0) {
                if (selectedString == tuning.stringCount - j - 1) {
                    g.setColor(Theme.markerColor);
                } else {
                    g.setColor(Theme.stringColor);
                }
            }
            
            if (leftHanded) {
                g.fillRect(originX + off, originY + topOffset + (j * stringSpacing), cw - 1, 2);
            } else {
                g.fillRect(originX + neckInset, originY + topOffset + (j * stringSpacing), cw, 2);
            }
        }
        
        g.setColor(Theme.textColor);
        
        if (compactLabels)
            textRenderer.setColor(Theme.textColor);
        
        if (labelMode != 0)
        {
            int labelsX = leftHanded ? (originX + off + cw + 2) : originX;
            
            for (int i = 0; i < tuning.stringCount; i++)
            {
                // In mode 1 the names follow scrolling by naming each string's note at firstFret.
                int note = tuning.pitchClass((tuning.stringCount) - i - 1, (labelMode == 1) ? firstFret : 0);
                String name = tuning.useSharps ? Tuning.sharpNames[note] : Tuning.flatNames[note];
                
                if (compactLabels) {
                    textRenderer.drawText(g, name, labelsX, originY + topOffset - vOffset + (i * stringSpacing));
                } else {
                    g.drawString(name, labelsX, originY + topOffset - vOffset + (i * stringSpacing), Graphics.LEFT | Graphics.TOP);
                }
            }
            
            if (showFretNumbers)
            {
                int xOffset = fretWidths[firstFret];
                
                if (leftHanded)
                {
                    for (int i = 1; (i <= count) && (i + firstFret <= 24); i++)
                    {
                        short width = fretWidths[firstFret + i];
                        
                        // From fret 12 on, only even fret numbers are drawn, to leave room for
                        // narrower frets. Each number is placed half the next fret's width back
                        // from the running edge.
                        if ((i + firstFret < 12) || ((i + firstFret & 1) == 0)) {
                            g.drawString(Integer.toString(i + firstFret), originX + off + cw - xOffset + (width / 2), originY, Graphics.HCENTER | Graphics.TOP);
                        }
                        
                        xOffset += width;
                    }
                }
                else
                {
                    for (int i = 1; (i <= count) && (i + firstFret <= 24); i++)
                    {
                        short width = fretWidths[firstFret + i];
                        
                        if ((i + firstFret < 12) || ((i + firstFret & 1) == 0)) {
                            g.drawString(Integer.toString(i + firstFret), originX + neckInset + xOffset - (width / 2), originY, Graphics.HCENTER | Graphics.TOP);
                        }
                        
                        xOffset += width;
                    }
                }
            }
        }
        else if (showFretNumbers) {
            // With string names hidden, the only fret number shown is the first visible one, and
            // only once the view has scrolled.
            if (firstFret > 0)
                if (leftHanded) {
                    g.drawString(Integer.toString(firstFret + 1), originX + off + cw - fretWidths[firstFret] / 2, originY, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(Integer.toString(firstFret + 1), originX + neckInset + fretWidths[firstFret] / 2, originY, Graphics.HCENTER | Graphics.TOP);
                }
        }
        
        // Shows only when the selected fret lies between firstFret and the last counted fret. A
        // negative selectedFret fails this test, so a highlighted string gets no marker.
        if (selectedString >= 0 && selectedFret >= firstFret && selectedFret <= firstFret + count)
        {
            int top = originY + topOffset + (((tuning.stringCount - selectedString) - 1) * stringSpacing);
            int left = leftHanded ? (originX + off + cw - 6) : (originX + neckInset);
            short width = selectedFret < 0 ? 0 : fretWidths[selectedFret];
            
            // The name comes from flatNames when useAltNames is set. Open-string selections (fret
            // 0) always get the marker instead.
            if (hintVisible && selectedFret > 0)
            {
                int note = tuning.pitchClass(selectedString, selectedFret);
                String answer = useAltNames ? Tuning.flatNames[note] : Tuning.sharpNames[note];
                
                if (!compactLabels)
                {
                    g.setColor(hintColor);
                    int mrx;
                    
                    if (leftHanded) {
                        // The x is the selected fret's line, stepped back toward the nut by half
                        // that fret's width. It is clamped so it never passes the neck's starting
                        // edge.
                        mrx = Math.min(left, left - sumWidths(firstFret, selectedFret - firstFret) + (width / 2));
                    } else {
                        mrx = Math.max(left, left + sumWidths(firstFret, selectedFret - firstFret) - (width / 2));
                    }
                    
                    g.drawString(answer, mrx, top - vOffset, Graphics.HCENTER | Graphics.TOP);
                }
                else
                {
                    textRenderer.setColor(hintColor);
                    
                    if (leftHanded)
                        textRenderer.drawText(g, answer, Math.min(left, left - sumWidths(firstFret, selectedFret - firstFret) + (width / 2)), (top - (vOffset / 2)) - 1);
                    else
                        textRenderer.drawText(g, answer, Math.max(left, left + sumWidths(firstFret, selectedFret - firstFret) - (width / 2)), (top - (vOffset / 2)) - 1);
                }
            }
            else
            {
                int mrx;
                
                // Steps back a quarter fret and 3 more pixels to centre the 6-pixel square. For
                // fret 0 the clamp keeps the square at the nut end, at left.
                if (leftHanded)
                    mrx = Math.min(left, left - sumWidths(firstFret, selectedFret - firstFret) + (width / 4) - 3);
                else
                    mrx = Math.max(left, left + sumWidths(firstFret, selectedFret - firstFret) - (width / 4) - 3);
                
                g.setColor(Theme.markerColor);
                g.fillRect(mrx, top - 3, 6, 6);
                g.setColor(Theme.outlineColor);
                g.drawRect(mrx, top - 3, 6, 6);
            }
        }
    }
}
