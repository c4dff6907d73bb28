/*
 * Tests BitmapFont against glyph strips loaded inside the running MIDlet: the sizes it takes from
 * the strip, how it wraps text and how it clips while drawing. loadFont starts the emulator
 * through MidletDriver before the one shared font is built.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest
{
	private static BitmapFont font;

	@BeforeClass
	public static void loadFont() throws Exception
	{
		MidletDriver.start();
		font = new BitmapFont("/fonts/komik");
	}

	@Test
	public void cellsOfTheGlyphRowSetTheSizes()
	{
		// 570x12 holds 95 cells of 6x12
		assertEquals(12, font.lineHeight);
		// Three characters of 6 pixels each give 18, so a space costs a full cell like any glyph.
		assertEquals(18, font.textWidth("W i"));
	}

	@Test
	public void wrapBreaksAtNewlinesThenBetweenWords()
	{
		// At width 50 a line fits 8 cells: "one two" is 7 cells (42), but adding " three" makes 13
		// cells (78), so "three" starts a line; the empty paragraph between the newlines gives "".
		assertArrayEquals(new String[] { "one two", "three", "", "four" }, font.wrapText("one two three\n\nfour", 50));
		// "extraordinary" is 13 cells (78), wider than 50, yet it keeps a line of its own, since
		// words are never split.
		assertArrayEquals(new String[] { "Sorry,", "extraordinary" }, font.wrapText("Sorry, extraordinary", 50));
	}

	@Test
	public void textDrawsOnlyInsideTheCallersClip()
	{
		// black glyph cells of 2x3 on a white image, clipped to its first column
		Image image = Image.createImage(4, 3);
		Graphics g = image.getGraphics();
		g.setClip(0, 0, 1, 3);
		new BitmapFont("/fonts/solid").drawText(g, "AB", 0, 0);
		int[] row = new int[4];
		image.getRGB(row, 0, 4, 0, 1, 4, 1);
		// 'A' covers columns 0 and 1 and 'B' covers 2 and 3, but only column 0 turns black, so
		// each glyph's clip is cut down to the caller's clip.
		assertArrayEquals(new int[] { 0xff000000, 0xffffffff, 0xffffffff, 0xffffffff }, row);
		// The caller's clip is set back after drawing.
		assertEquals(1, g.getClipWidth());
	}
}
