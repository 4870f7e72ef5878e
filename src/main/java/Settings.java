/** Holds the user settings and lifetime statistics. */
public final class Settings {
	/** Default settings. */
	public boolean soundOn = true;
	public boolean vibrateOn = true;
	/**
	 * LevelMode treats 0 as 1 when setting the panel mode.
	 */
	public byte helperMode = 1;

	public boolean leftHanded = false;
	
	public boolean helpSeen = false;
	
    /** Use English names for notes rather than the names in the Strings resource */
    public boolean useEnglish = true;

	/** Number of frets used in practice mode. */
	public short maxFret = 7;

	/** Volume of the notes, 0 to 100. */
	public short volume = 70;

	/** Highest level reached when a level mode game ended. */
	public short bestLevel = 0;
	
	/**
	 * -1 means none. PracticeMode also ignores any value outside the tuning's string range.
	 */
	public short focusString = -1;
	
	/** Current tuning. */
	public Tuning tuning = Tuning.TUNINGS[0];
	
	public String language = "auto";
    
    /** lifetime statistics for the saved game */
    
    /** number of incorrect responses made during lifetime of user */
    public int misses = 0;
    
    /** number of correct responses typed during lifetime of user */
    public int hits = 0;
    
    /** time played in seconds */
    public int practiceSeconds = 0;
    
    /** top score achieved so far */
    public int topScore = 0;
    
    /** highest level achieved so far */
    public short highestLevel = 0;
}
