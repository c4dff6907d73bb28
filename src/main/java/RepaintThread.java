import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/*
	Calls the OnTick() method on BaseCanvas and causes the BaseCanvas to repaint.

	Syncronizing the onTick call and the repaint code locks the drawing code and the movement code on the same thread.

*/

public final class RepaintThread extends Thread {
	
	// Display - for determining which canvas is currently displayed
	private Display display;

	// Current Displayable - displayable currently being shown on the display
	private Displayable currentDisplayable = null;

	// The delay between frames
	private int frameDelay = 40; // 40 = 25 frames per second, 15 = 66 frames per second.

	// Stop Flag
	private boolean stopped = false;	
	
	
	// Constructor
	public RepaintThread(Display display)
	{
		this.display = display;
	}


	/**
	 * Loops until stopThread(). Only a BaseCanvas that is current gets ticked and painted.
	 * Anything else just waits one frame delay.
	 */
	public final void run()
	{	
		while(stopped == false)
		{	
			try
			{			    
			    long start = System.currentTimeMillis();
			    
			    // Read again every frame, so screen changes made from other threads are picked up
			    // on the next frame.
			    currentDisplayable = this.display.getCurrent();			    
				
			    // if there is a canvas active and its shown.
				if((currentDisplayable != null) && (currentDisplayable instanceof BaseCanvas))
				{
					((BaseCanvas)currentDisplayable).onTick();
					((BaseCanvas)currentDisplayable).painted = false;
				    ((BaseCanvas)currentDisplayable).repaint();
				    ((BaseCanvas)currentDisplayable).serviceRepaints();
				    
				    // Wait till the screen is painted (upto 35ms, 7x5ms) 
				    for(int i=0; i<7; i++)
				    {
				    	// Waits up to 7 x 5 = 35 ms for painted. It is then forced true either
				    	// way, so a canvas that never sets it cannot stall later frames.
				    	if(((BaseCanvas)currentDisplayable).painted)
						{	
				    		break;
						}
				    	else
				    	{
				    		Thread.sleep(5);
				    	}
				    }
					
				    // Mark paint complete MIDP1.0
					((BaseCanvas)currentDisplayable).painted = true;										
					
					// Capture the time take to compose and render the frame to screen
				    long frameDelta = (System.currentTimeMillis() - start);
				    
				    // Pads each frame to frameDelay. A 25 ms frame sleeps 15 ms, giving about 25
				    // frames per second. Frames over 40 ms run back-to-back.
				    if(frameDelta < frameDelay)
					{
						try
				        {
							// If the frame was rendered too fast pause the thread for more accuracy
				        	Thread.sleep(frameDelay - frameDelta);
				        }
						catch(Exception e)
						{}
					}					
				}
				else
				{	
			    	try
			        {
			    		// Pause the thread with no active canvas
						Thread.sleep(frameDelay);
					}
					catch (Exception e) {}
				}				
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * The loop exits when it next checks the flag, after finishing the current frame.
	 */
	public final void stopThread()
	{
		stopped = true;		
	}

}
