import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
		assertEquals(18, font.textWidth("W i"));
	}

	@Test
	public void wrapBreaksAtNewlinesThenBetweenWords()
	{
		assertArrayEquals(new String[] { "one two", "three", "", "four" }, font.wrapText("one two three\n\nfour", 50));
		assertArrayEquals(new String[] { "Sorry,", "extraordinary" }, font.wrapText("Sorry, extraordinary", 50));
	}
}
