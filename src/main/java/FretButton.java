/*
 * Models one tappable note button on the fretboard. It keeps a note index, a string index, a
 * screen rectangle and a selection state, and paints itself as a rounded rectangle with the note
 * name centered. setBounds must run before contains or draw have real geometry to work with.
 * setNote also picks one of two name spellings at random. setSelectedColored tints the fill green
 * or red, and setSelected resets it to green.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Object for game button representing one note (fret position).
 */
public final class FretButton {
  
  /**
   * Stored as a short; isNoteIndex casts its argument the same way so the two values compare
   * alike.
   */
  private short noteIndex;           // Note displayed by the button, negative for inactive.
  private int   stringIndex;
  private int   fillColor;           // Selected color may change according to answer.
  private int   x, y, width, height; // Total area of the button.
  public boolean selected = false;   // Show selection state.
  public boolean useSharps;          // Picks which of the two note name spellings is shown.
  
  //===========================================================================
  public FretButton( int note, int string ){    
    fillColor = Theme.greenColor;
    stringIndex = string;
    setNote( note );
  }

  //===========================================================================
  public final void setBounds(int posX, int posY, int w, int h) {
    x = posX;
    y = posY;
    width = w;
    height = h;
  }
  
  //---------------------------------------------------------------------------
  public static int accidentalWidth(Font f) {
    // Reserved width for a two-character accidental name plus 2 pixels of padding.
    return f.stringWidth("F#") + 2;
  }
  
  //---------------------------------------------------------------------------
  public static int lineHeight(Font f) {
    // Font height plus 2 pixels of spacing.
    return f.getHeight()+2;
  }
  
  //===========================================================================
  public final void setNote( int note ){
    noteIndex = (short)note;
    // A fresh 50/50 choice from the shared random source each time a note is assigned.
    useSharps = GuitarTrainer.random.nextInt( 2 ) == 0; 
  }

  //===========================================================================
  public final void setSelected( boolean flag ){
    selected = flag;
    fillColor = Theme.greenColor; // Revert to default color.
  }

  //===========================================================================
  public final void setSelectedColored( boolean flag, boolean colored ){
    selected = flag;
    // colored true gives green and false gives red, whatever the flag.
    fillColor = colored ? Theme.greenColor : Theme.redColor;
  }

  //===========================================================================
  public final boolean isStringIndex(int i) {
    if (stringIndex == i) {
      return true;
    }
    return false;
  }

  //===========================================================================
  public final boolean contains(int px, int py) {
    // Half-open bounds exclude the right and bottom edges, so with x=10 and width=20 only px
    // 10..29 match.
    if (px >= x && px < x + width && py >= y && py < y + height) {
      return true;
    }
    return false;
  }
  
  //===========================================================================
  public final boolean isNoteIndex( int ni ){
    if ( noteIndex == (short)ni )
      return true;
    else return false;
  }

  //===========================================================================
  public final void draw(Graphics g) {
    // A button with an inactive note draws nothing at all.
    if( noteIndex < 0 )
      return;
    // The clip is one pixel larger than the button because the outline is drawn on column x+width
    // and row y+height.
    g.setClip( x, y, width+1, height+1 );       
    //---- Fret fill, right or wrong.
    g.setColor( selected ? fillColor : Theme.grayColor );
    // The corner arcs are a quarter of each side, so a 40x20 button gets arcs of 10 and 5.
    g.fillRoundRect( x, y, width, height, width / 4, height / 4 );
    g.setColor( Theme.whiteColor );
    //---- Fret border.
    g.drawRoundRect( x, y, width, height, width / 4, height / 4 );
    //---- Note Name.    
    String ns = useSharps ? Tuning.flatNames[ noteIndex ] : Tuning.sharpNames[ noteIndex ];
    Font f = g.getFont();
    g.setColor( Theme.backgroundColor );
    // Centers the text; for a width of 40 and a text width of 14, it starts 13 pixels in.
    g.drawString(ns, x + (width - f.stringWidth(ns)) / 2,
        y + (height - f.getHeight()) / 2, 
        Graphics.TOP | Graphics.LEFT);
  }
}
