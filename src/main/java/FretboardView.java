/*
 * Renders a guitar neck onto an MIDP Graphics inside the rectangle set by setBounds: fret bars,
 * position dots, strings, note-name labels, fret numbers and a marker for one selected string and
 * fret. Fret spacing comes from the shared fretWidths table, so initFretWidths must run before
 * setBounds or setMode trigger updateLayout. updateLayout derives margins, label width, string
 * spacing and dot size from the bounds and the measuring font. setSelection picks firstFret so
 * that a far fret scrolls into view, scrollForward and scrollBack shift it by one, and paint works
 * out how many frets fit from firstFret on each call. Horizontal positions are added up from the
 * nut side and mirrored around the neck's far end in left-handed mode.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the fretboard into the rectangle given to setBounds. When GuitarTrainer.settings.leftHanded
 * is set, the drawing is mirrored: fret 0 sits at the right end of the neck and the string labels
 * go to its right. Otherwise the labels are on the left.
 */
public final class FretboardView {

    // ---- constants ----

    // Relative fret widths, each a semitone ratio wider than the next, scaled by 100000.
    private static final int[] fretRatios = {
            377549, 356359, 336358, 317480, 299661, 282842, 266967, 251984, 237841, 224492,
            211892, 200000, 188774, 178179, 168179, 158740, 149830, 141421, 133483, 125992, 118920, 112246, 105946, 100000
    };

    /**
     * Pixel width of each fret slot, indexes 0 to 23 counted from the nut, plus a zero entry at 24
     * so loops that reach fret 24 read a valid slot that adds no width. It is static, so every
     * view shares it, and initFretWidths fills it.
     */
    private static short[] fretWidths;

    private int labelWidth;
    /**
     * Height above the top string, reserved for fret numbers or for half a label line, so the top
     * string's label is not clipped.
     */
    private int topMargin;

    // ---- instance state ----
    private int originX;
    private int originY;
    private int width;
    private int height;
    /**
     * Height from the top string to the bottom of the drawn neck; paint fills exactly this height
     * and hitTest accepts points only inside it.
     */
    private int stringAreaHeight;

    private TextDrawer textRenderer;
    /**
     * Set when one font line per string would not fit the height; paint then draws names with the
     * TextDrawer instead of the font.
     */
    private boolean compact;
    /**
     * When set and a fret above 0 is selected, paint writes the note name at the target instead of
     * drawing the square marker.
     */
    private boolean noteHighlighted = false;
    private boolean showFretNumbers = true;
    /**
     * Chooses flat or sharp spelling only for the highlighted target's name; string labels follow
     * tuning.usesSharps instead.
     */
    private boolean useFlatNames = true;

    // 0 = no string labels, 1 = labels follow the first visible fret, other = open-string labels
    private byte labelMode = 1;

    private int stringSpacing;
    private int dotSize;
    private int visibleFrets;
    /**
     * Frets from this one onward are shaded as outside the playable range.
     */
    private int maxFret = 24;
    private int highlightColor = Theme.colorFore;
    /**
     * -1 means nothing is selected, so paint draws no target and colours no string.
     */
    private int selectedString = -1;
    private int selectedFret;
    /**
     * Fret at the nut end of the visible window; only 0 shows the nut bar.
     */
    private int firstFret;

    private Tuning tuning;

    // ---- constructor ----
    public FretboardView(Tuning tuning) {
        this.tuning = tuning;
        this.textRenderer = new TextDrawer();
    }

    // ---- static initialization ----
    public static void initFretWidths(int totalWidth) {
        // totalWidth is the width that a ratio of 100000 maps to, which is the width of slot 23.
        // Example: totalWidth 20 gives 20 * 377549 / 100000 = 75 for slot 0 and 20 for slot 23.
        fretWidths = new short[25];
        for (int fret = 0; fret < 24; fret++) {
            fretWidths[fret] = (short) (totalWidth * fretRatios[fret] / 100000);
        }
        fretWidths[24] = 0;
    }

    /**
     * Pixel distance across count slots starting at startFret; a count of 0 or less returns 0,
     * which paint relies on when maxFret lies before firstFret.
     */
    private static int sumWidths(int startFret, int count) {
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += fretWidths[startFret + i];
        }
        return total;
    }

    /**
     * Counts whole slots from startFret that fit in availableWidth, stopping at the first slot
     * that would overflow or at fret 24, so the result is at most 24 - startFret.
     */
    private static int countFretsFitting(int startFret, int availableWidth) {
        int count = 0;
        int sum = 0;
        for (int fret = startFret; fret < 24; fret++) {
            sum += fretWidths[fret];
            if (sum > availableWidth) break;
            count++;
        }
        return count;
    }

    // ---- public setters ----

    public final void setMode(byte mode, boolean showNumbers) {
        // Both values decide labelWidth and topMargin, so the layout is recomputed only when one
        // of them changes.
        boolean changed = (mode != labelMode) || (showNumbers != showFretNumbers);
        labelMode = mode;
        showFretNumbers = showNumbers;
        if (changed) {
            updateLayout();
        }
    }

    // ---- layout ----

    private void updateLayout() {
        // Everything is derived from height, width and the font, so this must run again after the
        // bounds change. Example: height 60, font height 12 and 6 strings give compact, topMargin
        // 13, labelWidth 12, stringAreaHeight 45, stringSpacing 9 and dotSize 4.
        Font font = Theme.fontMeasure;

        // Determine if compact mode is needed based on available height
        compact = (font.getHeight() * tuning.stringCount) > height;

        // Top margin
        if (showFretNumbers) {
            topMargin = font.getHeight() + 1;
        } else {
            // With no numbers the margin equals halfLabel in paint, so a label centred on the top
            // string starts at the top of the view.
            topMargin = ((compact ? 5 : font.getHeight()) / 2);
        }
        stringAreaHeight = height - topMargin;

        // Label width
        if (labelMode != 0) {
            if (compact) {
                labelWidth = 12;
                // The bottom string's label reaches half a line below it, so the string area
                // shrinks by that much.
                stringAreaHeight -= 2;
            } else {
                labelWidth = font.stringWidth(Tuning.noteName(8, true)) + 2;
                stringAreaHeight -= (font.getHeight() / 2);
            }
        } else {
            // With no labels a 3-pixel strip remains for the nut bar, which paint draws from
            // labelWidth - 1.
            labelWidth = 3;
            stringAreaHeight -= 3;
        }

        // Measured from fret 0; setSelection compares the target fret against it to decide whether
        // to scroll.
        visibleFrets = countFretsFitting(0, width - labelWidth);
        // The area is split into stringCount - 1 gaps, so the first and last strings sit on its
        // edges; stringCount must be at least 2.
        stringSpacing = stringAreaHeight / (tuning.stringCount - 1);
        dotSize = (50 * stringSpacing) / 100;
    }

    public final void setBounds(int x, int y, int w, int h) {
        originX = x;
        originY = y;
        width = w;
        height = h;
        updateLayout();
    }

    /**
     * Accepts only points over the strings: the label strip (right side when left-handed, left
     * side otherwise) and the fret-number band above are excluded.
     */
    public final boolean hitTest(int x, int y) {
        if (GuitarTrainer.settings.leftHanded) {
            return (x >= originX && x < originX + width - labelWidth
                    && y >= originY + topMargin && y < originY + topMargin + stringAreaHeight);
        }
        return (x >= originX + labelWidth && x < originX + width
                && y >= originY + topMargin && y < originY + topMargin + stringAreaHeight);
    }

    public static int computePreferredHeight(Tuning tuning) {
        // Six pixels per string plus one font line for fret numbers.
        return tuning.stringCount * 6 + Theme.fontMeasure.getHeight();
    }

    // ---- selection ----

    public final void setSelection(int stringIndex, int fret) {
        selectedString = stringIndex;
        selectedFret = fret;

        if (fret > visibleFrets) {
            Random random = GuitarTrainer.random;
            int available = width - labelWidth;
            // Count how many frets, going back from the selected one, fit in the view
            int count = 0;
            int sum = 0;
            for (int f = fret; f >= 0; f--) {
                sum += fretWidths[f];
                if (sum > available) break;
                count++;
            }
            // firstFret is picked at random from fret - 1 down to fret - count + 1. Example: fret
            // 15 with count 6 gives a value from 10 to 14. Random.nextInt needs a positive bound,
            // so with a count below 2 the view starts at the fret itself.
            firstFret = count < 2 ? fret : (fret - 1) - random.nextInt(count - 1);
        } else {
            firstFret = 0;
        }
    }

    public final void scrollForward() {
        // Stops at 23, so at least one real slot stays in view.
        if (firstFret < 23) firstFret++;
    }

    public final void scrollBack() {
        if (firstFret > 0) firstFret--;
    }

    public final void clearHighlight() {
        noteHighlighted = false;
    }

    // ---- highlighting ----

    public final void setHighlight(boolean enabled, int color, boolean flats) {
        noteHighlighted = enabled;
        highlightColor = color;
        useFlatNames = flats;
    }

    public final void setMaxFret(int fret) {
        // Capped at 24, the last index of fretWidths; no lower bound is applied.
        maxFret = Math.min(fret, 24);
    }

    // ---- tile helper ----

    private static void tileImage(Graphics g, Image img, int x, int y, int w, int h) {
        if (img == null) return;

        int imgW = img.getWidth();
        int imgH = img.getHeight();
        // Counts are rounded up so that partial tiles reach the far edges, and the clip below
        // trims them.
        int cols = w / imgW;
        if (w % imgW != 0) cols++;

        int rows = h / imgH;
        if (h % imgH != 0) rows++;

        // The clip stays narrowed after this returns, so paint restores its own clip once tiling
        // is done.
        g.setClip(x, y, w, h);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                g.drawImage(img, x + col * imgW, y + row * imgH, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // ---- paint ----

    public final void paint(Graphics g) {

        // Clip first so that nothing drawn below strays outside the view's rectangle.
        g.setClip(originX, originY, width, height);
        g.setFont(Theme.fontMeasure);

        boolean leftHanded = GuitarTrainer.settings.leftHanded;
        // Recomputed on every paint because scrolling and setSelection change firstFret.
        int visible = countFretsFitting(firstFret, width - labelWidth);
        int neckW;
        int neckX;

        // When the window reaches fret 24, the neck is only as wide as the remaining slots. In
        // left-handed mode neckX then pushes it against the label strip; otherwise the neck fills
        // all the space beside the labels.
        if (firstFret + visible >= 24) {
            neckW = sumWidths(firstFret, 24 - firstFret);
            neckX = width - neckW - labelWidth;
        } else {
            neckW = width - labelWidth;
            neckX = 0;
        }

        // fill the fretboard
        if (Theme.woodImage == null) {
            g.setColor(Theme.colorLight);
            g.fillRect(originX + (leftHanded ? neckX : labelWidth),
                    originY + topMargin, neckW, stringAreaHeight);
        } else {
            tileImage(g, Theme.woodImage,
                    originX + (leftHanded ? neckX : labelWidth),
                    originY + topMargin, neckW, stringAreaHeight);
        }

        // Example: maxFret 12 with firstFret 0 shades from the end of slot 11 to the end of the
        // neck. If maxFret is below firstFret, sumWidths gets a negative count and returns 0, so
        // the whole visible neck is shaded.
        if (firstFret + visible >= maxFret) {
            int playableW = sumWidths(firstFret, maxFret - firstFret);

            // Shade the frets beyond the playable range
            if (Theme.woodImageAlt == null) {
                g.setColor(Theme.colorMid);
                if (leftHanded) {
                    g.fillRect(originX + neckX, originY + topMargin,
                            neckW - playableW, stringAreaHeight);
                } else {
                    g.fillRect(originX + labelWidth + playableW, originY + topMargin,
                            neckW - playableW, stringAreaHeight);
                }
            } else if (leftHanded) {
                tileImage(g, Theme.woodImageAlt, originX + neckX,
                        originY + topMargin, neckW - playableW, stringAreaHeight);
            } else {
                tileImage(g, Theme.woodImageAlt, originX + labelWidth + playableW,
                        originY + topMargin, neckW - playableW, stringAreaHeight);
            }
        }

        // Restores the full clip that tileImage narrowed.
        g.setClip(originX, originY, width, height);

        int offset = 0;

        // One bar per slot boundary, working outward from the nut side. The loop includes visible
        // so that the far bar of the last slot is drawn, and index 24 is the last one read.
        for (int fret = 0; fret <= visible && fret + firstFret <= 24; fret++) {

            short fw = fretWidths[fret + firstFret];
            int fx;

            // Left-handed x counts back from the neck's right end, mirroring the right-handed
            // offset.
            if (leftHanded) {
                fx = originX + neckX + neckW - offset;
            } else {
                fx = originX + labelWidth + offset;
            }

            // fret bar
            g.setColor(0x101010);
            g.drawLine(fx, originY + topMargin,
                    fx, originY + topMargin + stringAreaHeight - 1);

            // dots
            switch ((fret + firstFret) % 12) {

                // The space after bar n holds fret n + 1, so residues 2, 4, 6 and 8 put single
                // dots at frets 3, 5, 7 and 9, then again at 15, 17, 19 and 21.
                case 2:
                case 4:
                case 6:
                case 8: {
                    int dotX = leftHanded
                            ? fx - (fw / 2) - (dotSize / 2)
                            : fx + (fw / 2) - (dotSize / 2);

                    g.setColor(0x606060);
                    g.fillArc(dotX,
                            originY + topMargin + (stringAreaHeight / 2) - (dotSize / 2),
                            dotSize, dotSize, 0, 360);
                    break;
                }

                // Two dots at one and two thirds of the string area mark frets 12 and 24.
                case 11: {
                    int dotX = leftHanded
                            ? fx - (fw / 2) - (dotSize / 2)
                            : fx + (fw / 2) - (dotSize / 2);

                    g.setColor(0x606060);
                    g.fillArc(dotX,
                            originY + topMargin + (stringAreaHeight / 3)
                                    - (dotSize / 2), dotSize, dotSize, 0, 360);
                    g.fillArc(dotX,
                            originY + topMargin + (2 * stringAreaHeight / 3)
                                    - (dotSize / 2), dotSize, dotSize, 0, 360);
                    break;
                }
            }

            // Accumulate fret widths
            offset += fw;
        }

        // Half a label line, used to centre string labels and target names vertically on a string.
        int halfLabel = (compact ? 5 : Theme.fontMeasure.getHeight()) / 2;

        // The 4-pixel nut bar is drawn only when the window starts at fret 0.
        if (firstFret == 0) {
            g.setColor(0x663333);
            g.fillRect(originX + (leftHanded ? (neckX + neckW - 3) : (labelWidth - 1)),
                    originY + topMargin - 2, 4, stringAreaHeight + 4);
        }

        g.setColor(Theme.colorString);

        for (int s = 0; s < tuning.stringCount; s++) {
            // String
            if (selectedFret < 0 && selectedString >= 0) {
                if (selectedString == (tuning.stringCount - s) - 1) {
                    g.setColor(Theme.colorMarker);
                } else {
                    g.setColor(Theme.colorString);
                }
            }
            if (leftHanded) {
                g.fillRect(originX + neckX,
                        originY + topMargin + (s * stringSpacing),
                        neckW - 1, 2);
            } else {
                g.fillRect(originX + labelWidth,
                        originY + topMargin + (s * stringSpacing),
                        neckW, 2);
            }
        }

        g.setColor(Theme.colorFore);
        if (compact) {
            textRenderer.setColor(Theme.colorFore);
        }

        // Labels
        if (labelMode != 0) {

            // String labels

            int lx = leftHanded ? originX + neckX + neckW + 2 : originX;

            // Left-handed labels sit 2 pixels right of the neck; otherwise they start at the
            // view's left edge.
            for (int s = 0; s < tuning.stringCount; s++) {

                // labelMode 1 names the note at the first visible fret, so scrolling changes the
                // labels; any other non-zero mode names the open strings.
                int pitch = tuning.pitchClass(tuning.stringCount - 1 - s,
                        labelMode == 1 ? firstFret : 0);

                if (compact) {
                    textRenderer.draw(g,
                            tuning.usesSharps() ? Tuning.SHARP_NAMES[pitch] : Tuning.FLAT_NAMES[pitch], lx,
                            originY + topMargin - halfLabel + (s * stringSpacing));
                } else {
                    g.drawString(Tuning.noteName(pitch, tuning.usesSharps()),
                            lx, originY + topMargin - halfLabel + (s * stringSpacing),
                            Graphics.TOP | Graphics.LEFT);
                }
            }

            // Fret numbers

            if (showFretNumbers) {

                // Numbers start at firstFret + 1. offset begins at the end of the first slot, and
                // each number is placed half the next slot's width back from it.
                offset = fretWidths[firstFret];

                if (leftHanded) {
                    for (int fret = 1; fret <= visible
                            && (fret + firstFret) <= 24; fret++) {

                        short fw = fretWidths[firstFret + fret];

                        // Every fret below 12 is numbered; from 12 on only even frets are, so 13
                        // is skipped and 14 is shown.
                        if ((fret + firstFret) < 12
                                || (((fret + firstFret) & 1) == 0)) {
                            g.drawString(Integer.toString(fret + firstFret),
                                    originX + neckX + neckW
                                            - offset + (fw / 2),
                                    originY, Graphics.TOP
                                            | Graphics.HCENTER);
                        }

                        // Accumulate fret widths
                        offset += fw;
                    }
                } else {
                    for (int fret = 1; fret <= visible
                            && (fret + firstFret) <= 24; fret++) {
                        short fw = fretWidths[firstFret + fret];
                        if ((fret + firstFret) < 12
                                || (((fret + firstFret) & 1) == 0)) {
                            g.drawString(Integer.toString(fret + firstFret),
                                    originX + labelWidth + offset
                                            - (fw / 2),
                                    originY, Graphics.TOP
                                            | Graphics.HCENTER);
                        }

                        // Accumulate fret widths
                        offset += fw;
                    }
                }
            }

        } else if (showFretNumbers && firstFret > 0) {
            // Draw the number of the first visible fret
            if (leftHanded) {
                // With no labels, only the first visible fret's number, firstFret + 1, is shown,
                // centred in the first slot.
                g.drawString(Integer.toString(firstFret + 1),
                        originX + neckX + neckW
                                - (fretWidths[firstFret] / 2),
                        originY, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(Integer.toString(firstFret + 1),
                        originX + labelWidth + (fretWidths[firstFret] / 2),
                        originY, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // Selected target

        if (selectedString >= 0
                && selectedFret >= firstFret && selectedFret <= firstFret + visible) {
            // The target is drawn only when selectedFret lies inside the window. Its row counts
            // down from the top, in the same way as the string lines.
            int ny = originY + topMargin + (tuning.stringCount - selectedString - 1) * stringSpacing;
            int nx = leftHanded ? (originX + neckX + neckW - 6)
                    : (originX + labelWidth);
            short fw = (selectedFret < 0) ? (short) 0 : fretWidths[selectedFret];

            // Fret 0 always gets the square marker, even when highlighting is on.
            if (noteHighlighted && selectedFret > 0) {

                int pitch = tuning.pitchClass(selectedString, selectedFret);

                if (!compact) {

                    String name = Tuning.noteName(pitch, !useFlatNames);
                    g.setColor(highlightColor);
                    int nameX;
                    if (leftHanded) {
                        // The name is centred half a slot back from bar selectedFret and clamped
                        // so it never passes the nut side. Example: firstFret 0 and selectedFret 3
                        // with widths from totalWidth 20 give 75 + 71 + 67 = 213, minus 63 / 2 =
                        // 31, so x is nx + 182.
                        nameX = Math.min(nx, nx - sumWidths(firstFret, selectedFret - firstFret)
                                + (fw / 2));
                    } else {
                        nameX = Math.max(nx, nx + sumWidths(firstFret, selectedFret - firstFret)
                                - (fw / 2));
                    }
                    g.drawString(name, nameX, ny - halfLabel, Graphics.TOP | Graphics.HCENTER);

                } else {

                    // Compact mode spells the name from the note arrays and draws it with the
                    // TextDrawer, raised by a quarter of a label line.
                    String name = useFlatNames ? Tuning.FLAT_NAMES[pitch] : Tuning.SHARP_NAMES[pitch];
                    textRenderer.setColor(highlightColor);
                    if (leftHanded) {
                        textRenderer.draw(g, name,
                                Math.min(nx, nx - sumWidths(firstFret, selectedFret - firstFret)
                                        + (fw / 2)), ny - (halfLabel / 2) - 1);
                    } else {
                        textRenderer.draw(g, name, Math.max(nx, nx + sumWidths(firstFret, selectedFret - firstFret)
                                - (fw / 2)), ny - (halfLabel / 2) - 1);
                    }
                }
            } else {
                // Highlight position
                int nx2;
                if (leftHanded) {
                    // The 6-pixel square sits a quarter slot back from bar selectedFret. For fret
                    // 0 the sum is 0, and the clamp puts it at nx.
                    nx2 = Math.min(nx, nx - sumWidths(firstFret, selectedFret - firstFret)
                            + (fw / 4) - 3);
                } else {
                    nx2 = Math.max(nx, nx + sumWidths(firstFret, selectedFret - firstFret)
                            - (fw / 4) - 3);
                }
                g.setColor(Theme.colorMarker);
                g.fillRect(nx2, ny - 3, 6, 6);
                g.setColor(Theme.colorText);
                g.drawRect(nx2, ny - 3, 6, 6);
            }

        }
    }
}
