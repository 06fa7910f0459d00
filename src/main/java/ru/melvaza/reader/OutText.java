package ru.melvaza.reader;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Paints for the text styles, and the book's byte encoding turned into strings and widths.
 */
public class OutText
{
	public Paint paintNormal, paintBold, paintItalic, paintTopic;
	public float fHeightLetter;
	
	public OutText()
	{
		paintNormal = newPaint(Typeface.NORMAL);
		paintBold = newPaint(Typeface.BOLD);
		paintItalic = newPaint(Typeface.ITALIC);
		paintTopic = newPaint(Typeface.BOLD);
		refreshFont();
	}
	
	private Paint newPaint(int iStyle)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, iStyle));
		return paint;
	}
	
	// размер шрифта берется из настроек
	public void refreshFont()
	{
		// MainReader.instance and its mainDraw must already exist, as the constructor calls this
		// method.
		final int iSize = MainReader.instance.mainDraw._iFontSize;
		paintNormal.setTextSize(iSize);
		paintBold.setTextSize(iSize);
		paintItalic.setTextSize(iSize);
		// заголовок главы крупнее текста
		paintTopic.setTextSize(iSize + 4);
		// Line height comes from the normal paint only, so topic lines, drawn 4 larger, are taller
		// than it.
		fHeightLetter = paintNormal.getFontSpacing();
	}
	
	private Paint getPaint(byte bStyle)
	{
		// Any other style byte falls back to the normal paint.
		if(bStyle == Store.TEXT_STYLE_BOLD) return paintBold;
		if(bStyle == Store.TEXT_STYLE_ITALIC) return paintItalic;
		if(bStyle == Store.TEXT_STYLE_TOPIC) return paintTopic;
		return paintNormal;
	}
	
	public String getString(byte[] data)
	{
		return getString(data, data.length, 0);
	}
	
	/**
	 * Bytes below 0x80 are ASCII, 0x80..0xDF the Cyrillic letters from U+0400, 0xF3 carries one
	 * UTF-16 character in the next two bytes; other control codes give no character.
	 */
	public String getString(byte[] data, int len, int start)
	{
		// The string never grows past len characters, as each byte gives at most one.
		StringBuilder sb = new StringBuilder(len);
		final int iEnd = start + len;
		for(int i = start; i < iEnd; i++)
		{
			// Masked so bytes from 0x80 up are not negative; otherwise they would all take the
			// ASCII branch.
			int c = data[i] & 0xFF;
			// Tested before the ASCII branch, since this code lies below 0x80.
			if(c == Store.TEXT_CODE_DASH)
				sb.append('-');
			else if(c < 0x80)
				sb.append((char)c);
			else if(c < Store.TEXT_CODE_SPACE)
				sb.append((char)(0x0400 + c - 0x80));
			else if(c == Store.TEXT_CODE_SPACE)
				sb.append(' ');
			else if(c == Store.TEXT_CODE_UTF && i + 2 < iEnd)
			{
				// High byte first: 0x20 0x14 gives U+2014. An 0xF3 in the last two bytes gives
				// nothing.
				sb.append((char)(((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF)));
				// Skips the two bytes just used so they are not decoded again.
				i += 2;
			}
		}
		return sb.toString();
	}
	
	public float widthWord(byte[] data, int len, int start, byte style)
	{
		return getPaint(style).measureText(getString(data, len, start));
	}
	
	/**
	 * Counts the lines as MainDraw.drawText breaks them, plus the last, unended line, which
	 * holds the page's first text line when the text is a page topic.
	 */
	public float getHeight(String text, byte style, float width)
	{
		final Paint paint = getPaint(style);
		// Starts at one line, so empty text still has the height of one line.
		int iLines = 1, start = 0, lastGood = 1;
		// The first character never counts as a break point.
		for(int end = 1; end < text.length(); end++)
		{
			char c = text.charAt(end);
			if(c != ' ' && c != '-' && c != '\n')
				continue;
			// Measures up to the break character, leaving it out.
			boolean bFits = paint.measureText(text, start, end) < width;
			if(c == '\n')
			{
				// слишком длинный абзац занимает две строки
				iLines += bFits ? 1 : 2;
				start = end + 1;
				lastGood = start;
			}
			else if(bFits)
				lastGood = end;
			else
			{
				iLines++;
				// The next line starts after the last break that fitted.
				start = lastGood + 1;
				lastGood = end;
			}
		}
		// Each style uses its own spacing, so topic text counts taller lines.
		return iLines * paint.getFontSpacing();
	}
}
