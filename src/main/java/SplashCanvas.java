/*
 * Shows a splash screen, then calls the game's returnToMenu after four seconds or on the first key
 * or tap. onShow restarts the clock, and onTick compares elapsed time with displayMillis; the
 * finished flag stops a repeat call to returnToMenu within one showing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas
	extends BaseCanvas
{
	private Slots
		slots;
	private Image
		splashImage;
	private long
		startTime = -1,
		displayMillis = 4*1000; //splash displays for 4 seconds
	private boolean
		finished = false;
	public SplashCanvas(Slots slots)
	{
		this.slots = slots;
	}
	public final void loadSplash()
	{
		splashImage = GameSupport.loadImage("/splash.png");
	}
	public final void releaseSplash()
	{
		splashImage = null;
		System.gc();
	}
	public final void onTick()
	{
		//look out for our timeout
		if(startTime<=0)
		{
			// startTime starts at -1, so a tick arriving before onShow starts the clock here.
			startTime = System.currentTimeMillis();
			finished = false;
		}
		if(!finished&&System.currentTimeMillis()-startTime>displayMillis)
		{
			finished = true;
			slots.returnToMenu();
		}
	}
	
	public final void onShow()
	{
		//start timer
		startTime = System.currentTimeMillis();
		finished = false;
	}
	
	public final void drawScreen(Graphics g, int w, int h)
	{
		// Centres the image with a halving shift, e.g. a 240-pixel screen and 200-pixel image give
		// x = 20.
		if(splashImage!=null)
			g.drawImage(splashImage,(w-splashImage.getWidth())>>1,(h-splashImage.getHeight())>>1,Graphics.TOP|Graphics.LEFT);
		else
			Painter.drawGradient(g,0,0,w,h,0x4db132,0x265918);
		// The caption is centred across the screen, two line heights above the bottom.
		if(GameSupport.fontNormal!=null)
			GameSupport.fontNormal.drawText(g,"Example Studio",(w-GameSupport.fontNormal.textWidth("Example Studio"))>>1,h-(GameSupport.fontNormal.lineHeight<<1));
	}
	public final void onKeyAction(int action,int keyClass)
	{
		finished = true;
		slots.returnToMenu();
	}
	public final void onTap()
	{
		finished = true;
		slots.returnToMenu();
	}
}
