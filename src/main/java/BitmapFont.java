import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
	A bitmap font: path + ".png" holds the 95 printable ASCII glyphs, ' ' to '~',
	in one row of cells of equal width, as tall as a line.
*/

public final class BitmapFont {

	// Height of a line of text in pixels
	public int lineHeight;

	// Glyph strip and the width of one glyph cell
	private Image glyphImage;
	private int cellWidth;

	public BitmapFont(String path)
	{
		this.glyphImage = GameSupport.loadImage(path + ".png");
		// Integer division: a 570 px strip gives cells of 6 px, and any remainder columns at the
		// right are never drawn.
		this.cellWidth = this.glyphImage.getWidth() / 95;
		this.lineHeight = this.glyphImage.getHeight();
	}

	// Width of the text in pixels
	public int textWidth(String text)
	{
		// Every char counts a full cell, even one that drawText skips.
		return text.length() * this.cellWidth;
	}

	// Draw the text with its top left at x, y
	public void drawText(Graphics g, String text, int x, int y)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		for (int i = 0; i < text.length(); i++)
		{
			// Chars outside ' ' to '~', such as tab or non-ASCII, draw nothing but still move x on
			// by a cell.
			int cell = text.charAt(i) - ' ';
			if (cell >= 0 && cell < 95)
			{
				// clipRect only narrows the clip, so the caller's clip is restored first;
				// otherwise each glyph would be cut to the previous cell.
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(x, y, this.cellWidth, this.lineHeight);
				// The strip is shifted left by cell * cellWidth so that only this glyph's cell
				// lands inside the clip at x.
				g.drawImage(this.glyphImage, x - cell * this.cellWidth, y, Graphics.TOP | Graphics.LEFT);
			}
			x += this.cellWidth;
		}
		// Leaves the caller's clip exactly as it found it.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	// Break the text at '\n', then between words so that each line fits maxWidth
	public String[] wrapText(String text, int maxWidth)
	{
		Vector lines = new Vector();
		int start = 0;
		while (true)
		{
			int end = text.indexOf('\n', start);
			String paragraph = text.substring(start, end < 0 ? text.length() : end);
			String line = null;
			int wordStart = 0;
			while (wordStart < paragraph.length())
			{
				int wordEnd = paragraph.indexOf(' ', wordStart);
				if (wordEnd < 0)
					wordEnd = paragraph.length();
				String word = paragraph.substring(wordStart, wordEnd);
				if (line == null)
					line = word;
				else if (textWidth(line + " " + word) <= maxWidth)
					line = line + " " + word;
				else
				{
					lines.addElement(line);
					line = word;
				}
				wordStart = wordEnd + 1;
			}
			// An empty paragraph still gives a line "", so blank lines survive.
			lines.addElement(line == null ? "" : line);
			if (end < 0)
				break;
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// Let go of the glyph image
	public void release()
	{
		this.glyphImage = null;
	}
}
