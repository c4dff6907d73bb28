import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The base canvas component that all canvases should extend from.<br/>
 * The BaseCanvas class provides the following:
 * <ul>
 * <li>Sets full screen mode to true.</li>
 * <li>Calls {@link #onShow() onShow()} when the {@link #showNotify() showNotify()} method is called.</li>
 * <li>Consolidates the paint events via the call to {@link #drawScreen(Graphics, int, int) drawScreen(Graphics, int, int)}.</li>
 * <li>Fixes the width and height of the screen.</li>
 * <li>Calls {@link #onTap() onTap()} when the screen is tapped outside the softkey area.</li>
 * <li>Allows the number keys to be treated as the directional arrows.</li>
 * </ul>
 */

public abstract class BaseCanvas
	extends Canvas
{

	/**
	 * Key codes are matched in the order menu, back, left, right, so a code listed in more than
	 * one table gets the class of the last table that holds it.
	 */
	public final static int[]
		leftKeys =
		{
		-6,
		-21,
		-202,
		21,
		},
		rightKeys =
		{
		-7,
		-22,
		-203,
		22,
		},
		menuKeys=
		{
		-11,
		},
		backKeys =
		{
		-8,
		-204,
		};
	
	//tells if the first paint has taken place
	public boolean
		painted = false;

	//tells if the canvas is being shown
	public boolean
		shown = false;

	/**
	 * The screen width in pixels, obtained via a call to {@link #getWidth()}.
	 */
	public static int
		screenWidth = 0;

	/**
	 * The screen height in pixels, obtained via a call to {@link #getHeight()}.
	 */
	public static int
		screenHeight = 0;
	
	/**
	 * Called on {@link #showNotify() showNotify()}. You should designate last tick times etc here.
	 */
	public void onShow()
	{
	}

	/**
	 * The primary painting function for your canvas. This method is called on every refresh of the screen to facilitate animations
	 * and screen changes. You should perform any of the required drawing operations in this method.
	 * @param graphics The graphics object to be used when drawing to the screen.
	 * @param width The width of the screen in pixels.
	 * @param height The height of the screen in pixels.
	 */
	public abstract void drawScreen(Graphics graphics, int width, int height) ;

	/**
	 * Optional periodic update hook.
	 */
	public void onTick()
	{		
	}

	/**
	 * Function called when a key is pressed or a softkey area of the screen is tapped.
	 * @param action The game action invoked by the key pressed.
	 * @param keyClass 1 for a left softkey, 2 for a right softkey, 3 for a menu key, 4 for a back key, otherwise 0.
	 */
	public void onKeyAction(int action, int keyClass)
	{
	}

	  /**
	   * Function called when a tap on the touch screen is detected outside the softkey area.
	   */
	  public void onTap() {
	  }
	
	  /**
	   * Empty constructor for the BaseCanvas which calls {@link #setFullScreenMode(boolean) setFullScreenMode(true)}.
	   */
	public BaseCanvas()
	{
		// Full screen is set before the size is read, so the stored size is the full-screen area.
		// The size fields are static, so every new canvas overwrites them.
		setFullScreenMode(true); //go full screen mode
		screenWidth = getWidth(); //get the device screen's width
		screenHeight = getHeight(); //get the device screen's height
	}	  

	/**
	 * onShow runs only when the canvas goes from hidden to shown. A repeated showNotify with no
	 * hideNotify in between does not call it again.
	 */
	public final void showNotify()
	{
		if (!shown) //if the canvas is not showing already, call onShow()
			onShow();
		shown = true; //notify that the canvas is being shown
	}
	
	public final void hideNotify()
	{
		shown = false;
	}
	

	
	public final void paint(Graphics graphics)
	{
		//refresh the stored screen size if the screen has grown
		if(getHeight()>screenHeight)
		{
			screenWidth=getWidth();
			screenHeight=getHeight();
		}
		
		drawScreen(graphics, screenWidth, screenHeight);
		// This is set only after drawScreen returns, so it stays false if the first draw throws.
		painted=true;
	}

	public final void pointerPressed(int x,int y)
	{
		//the softkey at the bottom of the screen was tapped, so call onKeyAction instead of onTap
		if (y > screenHeight-20)
		{
			if(x>0&&x<screenWidth>>1)
			{
				onKeyAction(0,1);
			}
			else
			{
				onKeyAction(0,2);
			}
		}
		//softkeys not tapped, run tapping code
		else
		{
			onTap();
		}
	}
	
	  public final void pointerReleased(int x,int y)
	  {

	  }
	
	public final void keyPressed(int keyCode)
	{
		handleKey(keyCode,true);
	}

	/**
	 * Releases are mapped and classified too, but only presses reach onKeyAction.
	 */
	public final void keyReleased(int keyCode)
	{
		handleKey(keyCode,false);
	}

	private final void handleKey(int keyCode, boolean keyDown)
	{
		//fall back to no game action if getGameAction throws
		int key;
		try
		{
			// getGameAction can throw for a key code the device does not recognise.
			key=getGameAction(keyCode);
		}
		catch(Exception ex)
		{
			key=0;
		}

		//treat the number keys 2, 4, 5, 6 and 8 as the arrows and fire
		switch(keyCode)
		{
			// The number keys override whatever game action the device mapped for them.
			case KEY_NUM2:
				key=Canvas.UP;
				break;
			case KEY_NUM4:
				key=Canvas.LEFT;
				break;
			case KEY_NUM6:
				key=Canvas.RIGHT;
				break;
			case KEY_NUM8:
				key=Canvas.DOWN;
				break;
			case KEY_NUM5:
				key=Canvas.FIRE;
				break;
			default:
				break;
		}

		//only classify menu, back and softkeys when the key isn't a direction
		int keyClass=0;
		// Directional keys skip classification, so a softkey code that maps to an arrow reports
		// class 0. FIRE is not excluded.
		boolean good=(key!=Canvas.LEFT&&key!=Canvas.RIGHT&&key!=Canvas.UP&&key!=Canvas.DOWN);
		for(int i=0;good&&i<menuKeys.length;i++)
			if(keyCode==menuKeys[i])
				keyClass=3;
		for(int i=0;good&&i<backKeys.length;i++)
			if(keyCode==backKeys[i])
				keyClass=4;
		for(int i=0;good&&i<leftKeys.length;i++)
			if(keyCode==leftKeys[i])
				keyClass=1;
		for(int i=0;good&&i<rightKeys.length;i++)
			if(keyCode==rightKeys[i])
				keyClass=2;
		
		if(keyDown)
			onKeyAction(key,keyClass);
	}
	
	
}
