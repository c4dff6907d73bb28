/*
 * Checks that Painter.drawGradient paints only inside its box, on an image made after the MIDlet
 * has started.
 */
import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PainterTest
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		MidletDriver.start();
	}

	@Test
	public void gradientFillsItsBoxAwayFromTheLeftEdge()
	{
		Image image = Image.createImage(8, 2);
		Painter.drawGradient(image.getGraphics(), 2, 0, 4, 2, 0, 0);
		int[] row = new int[8];
		image.getRGB(row, 0, 8, 0, 1, 8, 1);
		int white = 0xffffffff, black = 0xff000000;
		// The box starts at x 2 and is 4 wide, so columns 2 to 5 turn black and the others stay
		// white.
		assertArrayEquals(new int[] { white, white, black, black, black, black, white, white }, row);
	}
}
