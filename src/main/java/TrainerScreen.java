import javax.microedition.lcdui.Graphics;

/**
 * Screen allowing learning of the notes on a fretboard.
 */
public final class TrainerScreen extends TrainerCanvas {    
  //---------------------------------------------------------------------------
  private String hitsLabel, missesLabel;
  
  //---------------------------------------------------------------------------
  public TrainerScreen( GuitarTrainer m ){
    super( m );
    // Questions never go beyond settings.maxFret.
    fretRuler.setFretLimit( GuitarTrainer.settings.maxFret );
  }  
  
  //===========================================================================
  protected final void startThread(){
    // The clock is reset and the first round is set up before the base thread starts.
    super.lastTick  = 0;
    nextRound();
    super.startThread(); 
  }  
  
  //===========================================================================
  public final boolean isPlaying(){
    // Always false. GuitarTrainer relies on this to tell a trainer screen from a game-mode screen.
    return false;
  }
  
  //---------------------------------------------------------------------------
  public final void applyHelperMode() {
	super.applyHelperMode();
	// Re-read whenever GuitarTrainer calls this after a language change.
	hitsLabel   = GuitarTrainer.strings.translate("H:");
    missesLabel = GuitarTrainer.strings.translate("M:");
  }

  //===========================================================================
  protected final void onButtonPressed( FretButton pb ){
    final int  NORMAL_HINT_DELAY = 400; // 0.4 sec. delay before next round.   
    final int WRONG_ANSWER_DELAY = 800; 
    int        hintHoldDelay = NORMAL_HINT_DELAY;
    //---- Hint right or wrong & increments.
    setVisible(true); 
    if ( pb.isNoteIndex( targetNote ) ){
      //---- Hit.
      pb.setSelectedColored( true, /* hit */ true );
      // Here roundNumber counts hits and attempts counts misses; drawHints shows them after the H
      // and M labels.
      roundNumber++;
      GuitarTrainer.settings.hits++;
      fretRuler.setHint(true, Theme.greenColor, pb.useSharps);
    } 
    else {
      //---- Miss.
      pb.setSelectedColored( true, /* hit */ false );
      // selectedButton is filled green to show where the right answer was.
      selectedButton.setSelectedColored( true, /* hit */ true ); // Show the right answer.
      attempts++;
      GuitarTrainer.settings.misses++;
      trainer.vibrate();
      hintHoldDelay = WRONG_ANSWER_DELAY; // Longer delay at wrong answers.
      fretRuler.setHint(true, Theme.redColor, selectedButton.useSharps);
    }
    redraw( true ); // Add update to incremental drawing (score & hint).
    try {
      // Blocks the caller for 400 ms after a hit or 800 ms after a miss, so the hint stays on
      // screen.
      Thread.sleep( hintHoldDelay );
    } catch( InterruptedException e ){ }
    
    // Demo limit.
    if ( super.lastTick > 180 ){ // 3 minutes.
      trainer.showDemoAlert(); 
    }
    
    // Remove the hint notation when a new round begins.
    setVisible(false); 
    super.nextRound();
  }
  
  //===========================================================================
  //---- Fill attributes for the next training round.
  protected final void prepareRound(){
    // The string index ranges from 0 to stringCount-1 and the fret index from 0 to maxFret-1.
    super.targetString = GuitarTrainer.random.nextInt( GuitarTrainer.settings.tuning.stringCount );
    super.targetFret   = GuitarTrainer.random.nextInt( GuitarTrainer.settings.maxFret );
  }

  //---------------------------------------------------------------------------
  protected final void drawHints( boolean repaint ) { 
    // The panel is one pixel taller than the font, and the separator line is drawn at y = hh.
    final int hh = 1 + Theme.boldSmallFont.getHeight();
    if (repaint) { // Clear the top panel.
      graphics.setClip( 0, 0, canvasWidth, hh );
      graphics.setColor( Theme.panelColor );
      graphics.fillRect( 0, 0, canvasWidth, hh ); // Clear top.
    }
    graphics.setColor( Theme.labelColor );
    graphics.setFont( Theme.boldSmallFont );
    // Left part: chronometer.
    String text = (super.lastTick%60 < 10) ? "0" : "";
    graphics.drawString( new StringBuffer().append(Long.toString(super.lastTick/60)).append(":").append(text).append(Long.toString(super.lastTick%60)).toString(), 
                         1, 0, Graphics.TOP | Graphics.LEFT ); // Chrono.
    // Right part: score.
    text = "";
    // Guarded against division by zero before the first answer. Integer math truncates, so 2 hits
    // and 1 miss show 66%.
    if ( roundNumber+attempts > 0 )
        text = new StringBuffer().append(text).append(100*roundNumber/(roundNumber+attempts)).append("% ").toString();    
    text = new StringBuffer().append(text).append(hitsLabel).append(roundNumber).append(" ").append(missesLabel).append(attempts).toString();
    // Right-aligned, 1 pixel from the edge.
    graphics.drawString( text , canvasWidth-1, 0, Graphics.TOP | Graphics.RIGHT);
    // Separating line.
    graphics.drawLine( 0, hh, canvasWidth, hh  );
    if ( repaint ) {
      // The periodic update flushes only the top panel.
      flushGraphics(0, 0, canvasWidth, hh);
    }
  }
  
  //===========================================================================
  //---- Screen maintainer.
  public final void run(){    
    // The clock does not start until the screen is shown.
    while(!isShown())  // Wait until the screen is shown.
      Thread.yield();
    try {
      // The loop ends when active is cleared; an interrupt also ends the thread.
      while( super.active ){       
        Thread.sleep( 1000 ); // One tick per second.
        // The clock and settings.secondsPlayed advance only while no hint is shown.
        if( ! super.visible ) {
          super.lastTick += 1;
          GuitarTrainer.settings.secondsPlayed++;
          drawHints(true); // Update timer, keep prompt displayed.
        }
      }
    } catch( InterruptedException ie ){ return; }
  }
}
