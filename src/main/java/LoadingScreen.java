import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
	A loading screen responsible to display a message while the main game is loaded
	
	Extends BaseCanvas
*/

public final class LoadingScreen extends BaseCanvas{
	
	// Draw middle label
	public final void drawScreen(Graphics g, int w, int h){
			
		String loadString = "Loading ...";
	    
		// Draw Background
		Painter.drawGradient(g, 0,0,w,h, 0x4DB132, 0x265918);
				
		// Get Fonts
		Font font = Font.getDefaultFont();
	    	
    	// Draw Loading Text
		g.setColor(0);
		// The black copy is drawn first so the white text lands on top of it. The + binds tighter
		// than >>, so x here is (1 + w - textWidth) >> 1.
		g.drawString(loadString, 1 + (w - font.stringWidth(loadString) >> 1), 1 + (h - font.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0xFFFFFF);
		g.drawString(loadString, (w - font.stringWidth(loadString) >> 1), (h - font.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
	}			

}
