/*
 * Holds the game's global settings and shared resources as statics: feature flags, audio settings,
 * the sound manager, the bitmap fonts and a mesh image, plus helpers that use them. loadAssets
 * must run before the text-drawing and volume helpers, because they dereference fontNormal and
 * soundManager. Each sound request builds its path from soundDirectory, the sound name and
 * soundExtension, and passes soundMimeType along with it. The request reaches the manager only
 * while soundEnabled is true.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameSupport {
	
	// Global Variables that support the game		
	public static boolean moreGamesEnabled = false;
	public static String moreGamesUrl = "http://moregames.example/";
	public static String moreGamesLabel = "Play More Games";	
	public static boolean fullScreenAdShown = false;
	
	// Logging
	public static boolean logEnabled = true;
	
	// Game Settings
	public static boolean autoPlayEnabled = true;
	
	// Audio
	public static boolean soundEnabled = false;
	public static int volumeLevel = 100;	
	
	// Sound Loader / Manager
	public static SoundManager soundManager = null;
	public static String soundExtension = "mp3";
	public static String soundMimeType = "audio/mpeg";
	public static String soundDirectory = "/sounds/";
	
	// Fonts
	public static BitmapFont fontNormal;
	public static BitmapFont fontDisabled;
	public static BitmapFont fontThin;		
	
	// Images	
	public static Image meshImage;
	
	// Random Number Generator
	private static Random random = new Random();
	
	public static int randomInt(int max)	{
	    
		// A zero max is logged and returns 0 instead of reaching the modulo below.
		if (max == 0)
		{
			log("Sanity check " + 0);
			return 0;
		}		
		// Modulo keeps the value inside max and abs removes the sign. For example, -23 with max 10
		// gives -3, which is returned as 3.
		return Math.abs(random.nextInt() % max);
	}
	
	public static void loadAssets()
	{
		// The manager is created only once, so later calls keep the existing instance and its
		// volume state.
		if(soundManager == null)
		{
			soundManager = new SoundManager(); 
		}	
		
		// Load Bitmap Fonts
		fontNormal = new BitmapFont("/fonts/komik");
		fontDisabled = new BitmapFont("/fonts/komik_disabled"); 
		fontThin = new BitmapFont("/fonts/komik_thin");
		
		// Scroller
		loadImage("/scroller.png");
		meshImage = loadImage("/mesh.png");
	}
	
	// Load Image
	public static Image loadImage(String path)
	{
		Image image = null;
		
		// On failure the path is logged and null is returned, so callers must allow for a missing
		// image.
		try { image = Image.createImage(path);	} 
		catch (Exception loadException) 
		{ 
			log("Unable to load image: " + path);
		}
		
		return image;		
	}
	
	// Draw Text Left
    public static void drawLeftText(Graphics g, String label){
    	
    	int offsetx = 3;
    	int offsety = 1;
    	
    	// The text sits 3 pixels from the left, with its bottom 1 pixel above the screen edge. For
    	// example, a 320-pixel screen with a 16-pixel line height gives y = 303.
    	fontNormal.drawText(g, label, offsetx, BaseCanvas.screenHeight - fontNormal.lineHeight - offsety);    	
	}

    // Draw Text Right
    public static void drawRightText(Graphics g, String label){
    	
    	int paddingx = 3;
    	int paddingy = 1;
    	
    	int labelWidth = fontNormal.textWidth(label);
    	
    	// The text is right-aligned using its measured width. For example, a 240-pixel screen and
    	// a 50-pixel label give x = 240 - 3 - 50 = 187.
    	fontNormal.drawText(g, label, BaseCanvas.screenWidth - paddingx - labelWidth , BaseCanvas.screenHeight - fontNormal.lineHeight - paddingy);    	
	}
    
    public static void playSound(String soundName)
    {
    	// For example, "spin" becomes /sounds/spin.mp3 with the configured MIME type, played once.
    	playSoundFile(soundName + "." + GameSupport.soundExtension, GameSupport.soundMimeType, 1);
    }
        
    private static void playSoundFile(String soundFileName, String mime, int loopCount)
	{
		// If Sound is Disabled
		if(soundEnabled == false) return;
		
		// Play Sound
		try{
				System.out.println("Playing " + GameSupport.soundDirectory + soundFileName + " (" + mime + ") @ " + System.currentTimeMillis());
				// Any exception from the manager is caught and printed, so a failed sound never
				// reaches game code.
				GameSupport.soundManager.play(GameSupport.soundDirectory + soundFileName, mime, loopCount);
		}
		catch(Exception exception){
				System.out.println("Unable to play " + soundFileName);
		}		
	}
    
    public static void cacheSound(String soundName)
    {
    	cacheSoundFile(soundName + "." + GameSupport.soundExtension, GameSupport.soundMimeType, 1);
    }
        
    private static void cacheSoundFile(String soundFileName, String mime, int loopCount)
	{
		// If Sound is Disabled
		if(soundEnabled == false) return;
		
		// Cache Sound
		try{				
				// precache marks the sound as pending, so a following play of the same path only
				// clears that mark.
				GameSupport.soundManager.precache(GameSupport.soundDirectory + soundFileName, mime, loopCount);
		}
		catch(Exception exception){
				System.out.println("Unable to cache " + soundFileName);
		}		
	}

    public static void setSoundVolume(int level)
	{
		// Level 0 turns sound off and clears volumeSet. Any other level turns sound on, and the
		// manager clamps the level to 0-100 before storing it.
		if(level == 0)
		{
			GameSupport.soundEnabled = false;
			GameSupport.soundManager.volumeSet = false;
		}
		else
		{		
			GameSupport.soundEnabled = true;
			GameSupport.soundManager.volumeSet = true;
			GameSupport.soundManager.setVolume(level);		
		}		
	}
    
    // Log to Console
    private static void log(String message)
	{
		if(GameSupport.logEnabled)
		{
			System.out.println(message);
		}
		
	}

}
