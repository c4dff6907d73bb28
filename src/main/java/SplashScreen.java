/*
 * Shows a full-screen canvas with a logo centred above a message image on black. After a timeout,
 * a tap or any key, it hands control to the MIDlet's closing ad.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
	Full screen splash shown before the closing ad
*/

public final class SplashScreen extends BaseCanvas {
	
	// MIDlet
	private Slots slots = null;
	/**
	 * The ad fires on timeout only when this is positive; the constructor replaces the -1 default.
	 */
	private long timeoutMillis = -1; //indefinite
	private long lastTouchTime = 0;
	
	// Images
	private Image logoImage;
	private Image messageImage;

	public SplashScreen(Slots slots, int timeoutMillis)	{		
		super.setFullScreenMode(true);		
		this.slots = slots;
		this.timeoutMillis = timeoutMillis;
	}
			
	public final void loadImages()
	{
		try
		{			
			this.logoImage = Image.createImage("/handyx.png");
			this.messageImage = Image.createImage("/handyx_msg.png");			
		}
		catch(Exception loadException)
		{}			
	}
	
	// Implement Abstract Paint
	public final void drawScreen(Graphics graphics, int width, int height){
		
		// Clear Background	
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		
		int msgPadding = 20;
		int height_total = (logoImage.getHeight() + messageImage.getHeight() + msgPadding);
		
		// Both images are centred as one block. For example, a 320-pixel screen with a 100-pixel
		// logo and a 40-pixel message gives a total of 160, so the logo starts at 80 and the
		// message at 200.
		int dialogOffsetY = (height - height_total) / 2;			
		graphics.drawImage(logoImage, (width - logoImage.getWidth()) /2, dialogOffsetY, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(messageImage, (width - messageImage.getWidth()) /2, dialogOffsetY + logoImage.getHeight() + msgPadding, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Showing the screen restarts the timer, so the timeout counts from when it appears.
	 */
	public final void onShow(){ lastTouchTime = System.currentTimeMillis(); }
	public final void onTick(){
		
		// This check runs every tick, so showAd is called on each tick once the timeout has
		// passed.
		if(timeoutMillis > 0 && (System.currentTimeMillis() - lastTouchTime) > this.timeoutMillis && this.slots != null)
		slots.showAd();
	}
	public final void onTap(){ if(slots != null) slots.showAd(); }
	public final void onKeyAction(int action, int keyClass){ if(slots != null) slots.showAd(); }		

}
