/*
 * Holds the translated strings for one language. It reads a UTF-8 resource of alternating English
 * and translated lines into a table, and translate looks up English text there, falling back to
 * the input itself. In "auto" mode the constructor uses the first two letters of the platform
 * locale; otherwise it uses the given code. English uses no table. Each successful switch also
 * loads a flag image named after the code.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Provider of translation strings.
 */ 
public final class TranslationProvider {  
    
  //---- Translated strings.
  private Hashtable strings;
  private String languageCode;
  public  Image flagImage;
  private GuitarTrainer app;
  
  //===========================================================================
  public TranslationProvider( String mode, GuitarTrainer a ){
    app = a;
    if ( mode.equals("auto") ){
      // The property can be null, and a null locale falls through to English.
      String locale = System.getProperty("microedition.locale");
      if ( locale != null )
        locale = locale.substring(0,2);
      setLanguage( locale );
    } else setLanguage( mode );    
  }
  
  //===========================================================================
  public final void setLanguage( String lang ){
    InputStream in = null;
    // A null table marks English, so translate returns every input unchanged.
    if ( lang == null || lang.equals("en") ) {
      strings = null;
      languageCode = "en";
      flagImage = app.loadImage("/en.png");
    } else {
      in = getClass().getResourceAsStream( "/" + lang + ".txt" );
      // If the resource is missing, the previous table, code and flag stay in place.
      if ( in != null ) {
        strings = new Hashtable();
        String english, translation;
        while ( (english = readLine(in)) != null ){
          translation = readLine(in);
          // A final English line with no partner line is dropped.
          if ( translation != null ) 
            strings.put( english, translation );
          else break;  // Last line.
        }
        try {
          in.close();
        } catch ( IOException e ){}
        languageCode = lang;
        flagImage = app.loadImage( "/" + languageCode + ".png" );
        System.gc(); // Free up memory from the previous language.
      }
    }
  }

  //===========================================================================
  public final String translate( String english ){
    if ( strings == null ) return english;
    String translation = (String)strings.get( english );
    return (translation == null) ? english : translation;
  }
   
  //===========================================================================
  private static String readLine( InputStream is ){
    ByteArrayOutputStream chars = new ByteArrayOutputStream();
    String line = null;
    int c;
    try {
      // Reads raw bytes up to a newline or end of stream; read errors just end the line.
      while ( (c = is.read()) != -1 && (c != '\n') )
        chars.write(c);
    } catch ( Throwable e ) {}
    try {
      // Zero bytes yield null, so an empty line ends loading just as end of stream does.
      if ( chars.size() > 0 )
        line = new String( chars.toByteArray(), "UTF-8" );
    } catch ( UnsupportedEncodingException e2 ){}
    return line;
  }
}
