import javax.microedition.media.control.ToneControl;

/** A tuning of the strings of an instrument. */
public final class Tuning {
	/**
	 * Pitches are MIDI note numbers in string order, not always ascending, and the flag is
	 * preferSharps. Entry 0 is the default tuning in Settings.
	 */
	public static final Tuning[] TUNINGS = new Tuning[] {
	    new Tuning(new byte[] { 52, 57, 62, 67, 71, 76 }, "Standard", false),
        new Tuning(new byte[] { 51, 56, 61, 66, 70, 75 }, "Eb Tuning", false),
        new Tuning(new byte[] { 50, 55, 60, 65, 69, 74 }, "D Tuning", false),
        new Tuning(new byte[] { 52, 57, 62, 66, 71, 76 }, "Lute Tuning", false),
        new Tuning(new byte[] { 50, 57, 62, 67, 71, 76 }, "Dropped D", false),
        new Tuning(new byte[] { 49, 56, 61, 66, 70, 75 }, "Dropped Db", false),
        new Tuning(new byte[] { 48, 55, 60, 65, 69, 74 }, "Dropped C", false),
        new Tuning(new byte[] { 48, 53, 58, 63, 67, 72 }, "C Tuning", false),
        new Tuning(new byte[] { 49, 54, 59, 64, 68, 73 }, "C# Tuning", true),
        new Tuning(new byte[] { 47, 54, 59, 64, 68, 73 }, "Dropped B", false),
        new Tuning(new byte[] { 47, 52, 57, 62, 66, 71 }, "B Tuning", true),
        new Tuning(new byte[] { 47, 52, 57, 62, 67, 71, 76 }, "7-string", false),
        new Tuning(new byte[] { 40, 45, 50, 55 }, "Standard Bass", false),
        new Tuning(new byte[] { 35, 40, 45, 50, 55 }, "5-string Bass", false),
        new Tuning(new byte[] { 40, 45, 50, 55, 60 }, "5-string Bass", false),
        new Tuning(new byte[] { 35, 40, 45, 50, 55, 60 }, "6-string Bass", false),
        new Tuning(new byte[] { 40, 45, 50, 55, 59, 64 }, "6-string Bass", false),
        new Tuning(new byte[] { 31, 35, 40, 45, 50, 55 }, "6-string Bass", false),
        new Tuning(new byte[] { 79, 62, 67, 69, 74 }, "Banjo G Modal Tuning", false),
        new Tuning(new byte[] { 79, 62, 67, 70, 74 }, "Banjo G Minor Tuning", false),
        new Tuning(new byte[] { 79, 62, 67, 71, 74 }, "Banjo Open G Tuning", false),
        new Tuning(new byte[] { 81, 62, 66, 69, 74 }, "Banjo Open D Tuning", true),
	    new Tuning(new byte[] { 55, 62, 69, 76 }, "Mandolin", false),
	    new Tuning(new byte[] { 67, 60, 64, 69 }, "Ukulele C Tuning", false),
	    new Tuning(new byte[] { 62, 67, 71, 76 }, "Ukulele G Tuning", false),
	    new Tuning(new byte[] { 62, 67, 71, 74 }, "Cavaquinho", false)
	};
    	
    /** Using the sharp or flat notes names. */
    public static final String[] SHARP_NAMES = {
    	"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"
    };
    
    /**
     * Indexed by pitch class, parallel to SHARP_NAMES.
     */
    public static final String[] FLAT_NAMES = {
    	"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"
    };
    
    /** The notes which are set by this tuning. */
    private byte[] strings;
    
    /** The number of strings in the tuning */
    public short stringCount;

	/** If true, display using sharp names like A# and C#. */
    private boolean sharpNames = false;

	/** A human readable name (maybe) describing the tuning. */
	private String label;

    /** Create a tuning based on the given string pitches.
     * 
     * @param strings the string pitches
     */
    private Tuning(byte[] strings, String label, boolean preferSharps) {
    	this.strings = strings;
        stringCount = (short) strings.length;
    	this.label = label;
    	sharpNames = preferSharps;
    }
    
    /** Convert a note number to its name.
     * @param note note number, taken modulo 12
     * @return the note name including suffix
     */
    public static String noteName(int note, boolean sharp) {
    	// note must be non-negative, since a negative remainder would index out of bounds. For
    	// example, 52 % 12 = 4 gives "E".
    	String name = sharp ? SHARP_NAMES[note % 12] : FLAT_NAMES[note % 12];
		// Names are translated only when useEnglish is off.
		return GuitarTrainer.settings.useEnglish ? name : GuitarTrainer.strings.translate(name);
    }

    /** Get the name of the note of an open string.
     * @param i string index
     * @return the note name including suffix
     */
    public final String noteNameAt(int i) {
    	return noteName(strings[i], sharpNames);
    }
    
    /** Describe this tuning.
     * @return a string describing this tuning
     */
    public final String describe() {
    	StringBuffer buf = new StringBuffer(GuitarTrainer.strings.translate(label));
    	buf.append(" (");
        for (int i = 0; i < stringCount; i++) {
            // Names are joined without separators, so Standard gives "Standard (EADGBE)" in
            // English.
            buf.append(noteName(strings[i], sharpNames));
        }
    	buf.append(")");
        return buf.toString();
    }

    /** Check if two tunings are equal. */
    public final boolean sameTuning(Tuning other) {
        byte[] d = other.strings;
        // The length is checked first so the loop cannot index past either array.
        if (stringCount != d.length) {
            return false;
        }
        for (int i = 0; i < d.length; i++) {
            if (strings[i] != d[i]) {
                return false;
            }
        }
        return true;
    }

	public final boolean equals(Object o)
	{
		if (o instanceof Tuning)
			return sameTuning((Tuning)o);
		else
			return false;
	}

	public final boolean usesSharps() {
		return sharpNames;
	}
	
    public final int pitchClass(int idx, int fret) {
    	// For example, string 52 at fret 3 gives 55 % 12 = 7, which is "G".
    	return (strings[idx] + fret) % 12;
    }
    
    public final void playString(int idx, int fret, boolean wait) {
    	// Always plays for 800 ms.
    	playNote(idx, fret, 800, wait);
    }
    
    /**
     * 
     * @param idx string index.
     * @param fret fret number.
     * @param wait passed on to the sound thread.
     */
    public final void playNote(int idx, int fret, int duration, boolean wait) {
    	GuitarTrainer.soundPlayer.playTone(strings[idx] + fret, duration, wait);
    }
    
    /**
     * Build a tone sequence of the open strings of this tuning and play it.
     */
    public final void sendTuning(boolean wait) {
        // Six header bytes plus a pitch byte and a duration byte per string, so 6 strings give 18.
        byte[] data = new byte[6 + (stringCount << 1)];
        int i = 0;
        /* sequence header */
        data[i++] = ToneControl.VERSION;
        data[i++] = 1;
        data[i++] = ToneControl.TEMPO;
        data[i++] = 15;
        data[i++] = ToneControl.SET_VOLUME;
        // The cast keeps the low 8 bits of the volume, so values above 127 become negative bytes.
        data[i++] = (byte)GuitarTrainer.settings.volume;
        
        for (int j = 0; j < stringCount; j++) {
        	data[i++] = strings[j]; /* MIDI pitch */
        	data[i++] = 0x10; /* note duration */
        }

        // play for n seconds (1000 per note)
        GuitarTrainer.soundPlayer.playSequence(data, stringCount * 1000, false);
    }
}
