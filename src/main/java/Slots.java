/*
 * Runs the MIDlet. Startup either goes straight to the main app or first shows an opening ad, and
 * every screen change goes through switchMode. switchMode shows the loading screen, then does the
 * heavy work for the requested mode on a new thread. Mode 0 loads shared assets, the menu, saved
 * winnings and the slot machine before showing the title. Mode 1 frees the title and shows the
 * menu, modes 3 and 6 load the game images (6 resets first), and mode 666 frees game images and
 * shows the splash that leads to the closing ad.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Slots extends MIDlet implements Runnable{
   
	// Main Midlet Variables
	public int mode; // 0 - loading, 1 - menu, 3 - slot machine, 6 - reset and resume slot machine, 666 - splash
	public Display display;
	public SplashCanvas titleScreen;
	public LoadingScreen loadingScreen;
	public SplashScreen splashScreen;
	public RepaintThread repaintThread; 
	public SlotReels gameSave;
	public SlotMachine gameController;	
	public MainMenu menuScreen;
	static Hashtable configHashTable;
	static boolean isStartInstanceRunning;
	
	// Change Mode
	public final void switchMode(int newMode){		
		
		// The loading screen and mode are set before the worker starts, so run() reads the new
		// mode and can wait for that screen.
		display.setCurrent(loadingScreen);
		this.mode = newMode;
		Thread switchModeThread = new Thread(this);
		switchModeThread.start();
	}
	
	// Switch Mode Thread
	public void run() {

		try {
		
			// Wait till the Current screen comes up
			while (display.getCurrent() != loadingScreen) {		    
			    // The worker polls every 10 ms, so loading begins only once the display reports
			    // the loading screen as current.
			    try { Thread.sleep(10); } catch (Exception e) { }    
			}
			
			// Loading Menu
			if(mode == 0)
			{
				// Load Fonts, Images and Sound Manager
				GameSupport.loadAssets();
				
				this.menuScreen = new MainMenu(this);
				this.menuScreen.loadSoundSetting();
		        
				// Reel Data Object
				this.gameSave = new SlotReels();
				// The reel store and its best winnings are ready before the controller receives it
				// and restores its session.
				this.gameSave.loadHighestWinnings();
				
				// The MainEngine
				this.gameController = new SlotMachine(this);
				this.gameController.addReel(this.gameSave); 
				this.gameController.loadSession();
				
				titleScreen = new SplashCanvas(this);
				titleScreen.loadSplash();				
				display.setCurrent(titleScreen);
				return;
			}
			else if(mode == 1)
			{
				if(titleScreen != null)
				{
					titleScreen.releaseSplash();
					titleScreen = null;
				}
				System.gc();
				
				// Winnings are saved on every return to the menu.
				gameSave.saveHighestWinnings();
				menuScreen.rebuildMenu();
				display.setCurrent(menuScreen);				
				return;
			}
			else if(mode == 3 || mode == 6)
			{				
				if(mode == 6) gameController.reset();
				gameController.loadImages();
				gameController.loadGameImages();
		        
				display.setCurrent(gameController);				
				return;
			}	
			else if(mode == 666)
			{			
				gameController.releaseImages();
				System.gc();
				
				// Show Full Screen Splash
				splashScreen = new SplashScreen(this, 5000);
				splashScreen.loadImages();
				display.setCurrent(splashScreen);
			}
			
		} catch(Exception e ){}
	}
    
	
	/**
	 * A new game turns auto-play off and uses mode 6, so the controller is reset before its images
	 * load.
	 */
	public final void newGame()	{ GameSupport.autoPlayEnabled = false; switchMode(6); }
	public final void resumeGame()	{ switchMode(3); }
	public final void showMainMenu(){ switchMode(1); }
	public final void showSplash()	{ switchMode(666); }	
	public final void returnToMenu(){ switchMode(1); }	
	
	public final void showAd()
	{
		// destroyApp stops the repaint thread and saves the sound setting before the closing ad is
		// shown.
		destroyApp(false);
		
		configHashTable = new Hashtable();		        		
		configHashTable.put("appId", "YOUR_APP_ID" );		        		
		configHashTable.put( "viewMandatory", "true" );		        		
		VservManager vservManager = new VservManager( this, configHashTable );
		
		vservManager.showAtEnd();
	}

	// Destroy Midlet Functions
	public void destroyMainApp(boolean unconditional) 
	{
		repaintThread.stopThread();
		this.menuScreen.saveSoundSetting();
	}
	
	public void startMainApp(){}
	public void pauseMainApp(){}
			
	public void pauseApp(){
		// Pause handling is skipped until the static startMainApp flag is set.
		if (!VservManager.startMainApp)
	           return;
		
		pauseMainApp();
	}
	
	public void destroyApp(boolean unconditional){
		destroyMainApp(unconditional);
	}
		
	// Construct Main Midlet
	public void constructorMainApp(){	
		mode = 0;				
        display = Display.getDisplay(this);
        
        // Begin Repaint Thread 
        repaintThread = new RepaintThread(display);
        // The repaint thread starts before any canvas exists; it just sleeps while the current
        // displayable is not a BaseCanvas.
        repaintThread.start();

        // Show the Loading Canvas
        loadingScreen = new LoadingScreen();
                
        // Switch Mode - Initialize the Menu, Load Resources, Switch to Menu Mode
        switchMode(0);				
	}
	
	// Start Midlet
    protected void startApp()
    {
    	// Once the flag is set, start goes to startMainApp. Otherwise only the first call builds
    	// the config and shows the opening ad, because isStartInstanceRunning blocks repeats.
    	if (VservManager.startMainApp)      
           startMainApp();
        else if( isStartInstanceRunning == false )
        {     
           isStartInstanceRunning = true; 
           configHashTable = new Hashtable();
           
           configHashTable.put("appId", "YOUR_APP_ID" );
           
           //Set false to be able to close the Ad splash
           configHashTable.put( "viewMandatory", "true" );
           
           VservManager vservManager = new VservManager( this, configHashTable );
           
           vservManager.showAtStart();
        }         
    }
    
}
