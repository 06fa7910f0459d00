package ru.melvaza.reader;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutTextTest
{
	OutText t;

	@Before
	public void setUp()
	{
		// Building the activity sets MainReader.instance, which the OutText constructor reads for
		// the font size.
		Robolectric.buildActivity(MainReader.class).create();
		t = new OutText();
	}

	@Test
	public void decodesTheBookEncoding()
	{
		// А ё space Ё dash, U+2014 after 0xF3, bold start (no character), a, paragraph end
		byte[] data = {(byte)0x90, (byte)0xD1, (byte)0xE0, (byte)0x81, 13, (byte)0xF3, 0x20, 0x14, (byte)0xE7, 'a', (byte)0xE1, (byte)0xE6};
		assertEquals("Аё Ё-\u2014a", t.getString(data));
		// Three bytes from index 1: 0xD1, 0xE0, 0x81 give "ё Ё".
		assertEquals("ё Ё", t.getString(data, 3, 1));
		assertEquals(t.paintBold.measureText("Аё Ё"), t.widthWord(data, 4, 0, Store.TEXT_STYLE_BOLD), 0);
	}

	@Test
	public void heightCountsLinesAsDrawTextBreaksThem()
	{
		final float h = t.paintTopic.getFontSpacing();
		// The +1 is needed because getHeight fits a line only when it is strictly narrower; two
		// words fit, a third does not.
		final float w = t.paintTopic.measureText("слово слово") + 1;
		// the unended last line counts, even when empty
		assertEquals(h, t.getHeight("", Store.TEXT_STYLE_TOPIC, w), 0);
		// Each fitting newline adds a line, plus the unended one: 1 + 1 + 1 = 3.
		assertEquals(3 * h, t.getHeight("Заголовок\n\n", Store.TEXT_STYLE_TOPIC, w), 0);
		// wrapped at the last space that fits
		assertEquals(2 * h, t.getHeight("слово слово слово слово", Store.TEXT_STYLE_TOPIC, w), 0);
		// a paragraph too wide for the line takes two lines
		assertEquals(3 * h, t.getHeight("слово слово слово\n", Store.TEXT_STYLE_TOPIC, w), 0);
	}
}
