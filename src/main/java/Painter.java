import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The painter class facilitates custom drawing.
 */
public final class Painter
{

	/**
	 * Anchors work like Graphics anchors. A 100-wide box with HCENTER at x 50 starts at x 0.
	 * VCENTER is checked before BOTTOM, and HCENTER before RIGHT.
	 */
	public static void drawAlignedBox(Graphics graphics, int x,int y,int width,int height,int align, Image boxFill)
	{
		//vertical alignment
		if((align&Graphics.VCENTER)==Graphics.VCENTER)
			y-=height>>1;
		else if((align&Graphics.BOTTOM)==Graphics.BOTTOM)
			y-=height;
		//horizontal alignment
		if((align&Graphics.HCENTER)==Graphics.HCENTER)
			x-=width>>1;
		else if((align&Graphics.RIGHT)==Graphics.RIGHT)
			x-=width;
		//pass it off to the box drawing
		drawBox(graphics,x,y,width,height,boxFill);
	}

	//draws a box fill with custom fill image
	private static void drawBox(Graphics graphics, int x,int y, int width, int height, Image boxFill)
	{
		//tile the fill image inside, or paint the inside in plain white if there is none
		if(boxFill!=null)
		{
			int clipx=graphics.getClipX();
			int clipy=graphics.getClipY();
			int clipw=graphics.getClipWidth();
			int cliph=graphics.getClipHeight();
			// The caller's clip is saved and restored after tiling. setClip replaces the clip
			// rather than intersecting it, and the clip trims partial tiles to the 2-pixel-inset
			// interior.
			graphics.setClip(x+2,y+2,width-4,height-4);
			//paint the background down and across
			int fillwidth=boxFill.getWidth();
			int fillheight=boxFill.getHeight();
			for(int ys=y+2;ys<y+height-4;ys+=fillheight)
				for(int xs=x+2;xs<x+width-4;xs+=fillwidth)
					graphics.drawImage(boxFill,xs,ys,Graphics.TOP | Graphics.LEFT);
			graphics.setClip(clipx, clipy, clipw, cliph);
		}
		else
		{
			graphics.setColor(0xffffff);
			graphics.fillRect(x+2,y+2,width-4,height-4);
		}
		//and draw the outline
		graphics.setColor(0);
		//top line
		graphics.drawLine(x+2,y,(x+width)-4,y);
		//left line
		graphics.drawLine(x,y+2,x,(y+height)-4);
		//right lines
		graphics.drawLine(x+width-1,y+3,x+width-1,(y+height)-3);
		graphics.drawLine(x+width-2,y+3,x+width-2,(y+height)-3);
		//bottom lines
		graphics.drawLine(x+3,(y+height)-2,(x+width)-3,(y+height)-2);
		graphics.drawLine(x+3,(y+height)-1,(x+width)-3,(y+height)-1);
		//shadowing
		graphics.setColor(0xd9d9d9);
		//top and left lines
		graphics.drawLine(x+2,y+1,(x+width)-4,y+1);
		graphics.drawLine(x+1,y+2,x+1,(y+height)-4);
		//bottom and right lines
		graphics.setColor(0x777777);
		graphics.drawLine(x+width-3,y+2,x+width-3,(y+height)-4);
		graphics.drawLine(x+3,(y+height)-3,(x+width)-4,(y+height)-3);
		//corners
		//top-left
		graphics.setColor(0);
		graphics.drawLine(x+1,y+1,x+2,y+1);
		graphics.drawLine(x+1,y+1,x+1,y+2);
		graphics.setColor(0xd9d9d9);
		graphics.drawLine(x+2,y+2,x+2,y+2);
		//top-right
		graphics.setColor(0);
		graphics.drawLine((x+width)-4,y+1,(x+width)-3,y+1);
		graphics.drawLine((x+width)-3,y+2,(x+width)-2,y+2);
		graphics.setColor(0xd9d9d9);
		graphics.drawLine((x+width)-4,y+2,(x+width)-4,y+2);
		//bottom-right
		graphics.setColor(0);
		graphics.fillRect((x+width)-4,(y+height)-4,3,3);
		graphics.setColor(0x777777);
		graphics.fillRect((x+width)-4,(y+height)-4,1,1);
		//bottom-left
		graphics.setColor(0);
		graphics.drawLine(x+1,(y+height)-4,x+1,(y+height)-3);
		graphics.drawLine(x+2,(y+height)-3,x+2,(y+height)-2);
		graphics.setColor(0xd9d9d9);
		graphics.drawLine(x+2,(y+height)-4,x+2,(y+height)-4);
	}

	/**
	 * A height of zero throws ArithmeticException. Rounding stops just short of the bottom colour:
	 * red from 0 to 200 over 50 rows gives step 400, so row 10 is 40 and the last row is 196.
	 */
	public static void drawGradient(Graphics graphics, int x, int y, int width, int height, int topColor, int bottomColor)
	{
		//split out the various hex colours. ie. turn ED1CC0 into ints 0xED,0x1C,0xC0
		int
			r1=(topColor>>16)&0xff,
			g1=(topColor>>8)&0xff,
			b1=topColor&0xff,
			r2=(bottomColor>>16)&0xff,
			g2=(bottomColor>>8)&0xff,
			b2=bottomColor&0xff;
		//the steps are scaled by 100 to keep some precision in integer math
		int
			rStep=((r2-r1)*100)/height,
			gStep=((g2-g1)*100)/height,
			bStep=((b2-b1)*100)/height,
			counter=0;
		for(int ys=y; ys<y+height; ys++)
		{
			graphics.setColor(r1+((counter*rStep)/100),g1+((counter*gStep)/100),b1+((counter*bStep)/100));
			graphics.drawLine(x,ys,x+width-1,ys);
			counter++;
		}
	}

}
