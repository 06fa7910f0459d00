/*
 * Checks Book's layout of the two sample chapters, against the raw chapter data and against the
 * styles, alignments and image that the pages hold. Each test starts the reader through
 * Start.start and takes its Book from mainDraw. text() joins the text of every item on every line
 * of one page, and ReaderTest reuses it to read page contents.
 */
package ru.melvaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class BookTest
{
	/** The text that a laid-out page holds, item by item. */
	static String text(Page page)
	{
		StringBuilder sb = new StringBuilder();
		for(ItemLine line : page.vData)
			for(Item item : line.data)
				sb.append(item.text);
		return sb.toString();
	}

	@Test
	public void chapterPagesHoldTheWholeChapter() throws Exception
	{
		Book b = Start.start().mainDraw._book;
		// both chapters run past the first read block, and paging back reads block 0 again
		for(int c = 1; c <= 2; c++)
		{
			b.loadDataChapter(c);
			assertTrue(b._arPages.lastElement().block > 0);
			String all = "";
			// The loop walks from the last page down to page 0 and puts each page's text in front,
			// so the pages end up in reading order.
			for(int i = b._arPages.size() - 1; i >= 0; i--)
			{
				b.gotoPage(i);
				all = text(b._arPages.elementAt(i)) + all;
			}
			try(InputStream is = Utils.getData(String.valueOf(c)))
			{
				byte[] data = is.readAllBytes();
				// The first five bytes of the chapter data are skipped, and the rest is decoded
				// with the book's own OutText.
				String chapter = b.outText.getString(data, data.length - 5, 5);
				// Whitespace is stripped from both sides, so only the order of all other
				// characters is compared.
				assertEquals(chapter.replaceAll("\\s", ""), all.replaceAll("\\s", ""));
			}
		}
	}

	@Test
	public void chapterShowsTitleSpansAndImage()
	{
		Book b = Start.start().mainDraw._book;
		assertEquals("А. Северин\n\nТихая пристань\n\n\nЧасть первая\n\nГлава первая. Дорога к озеру\n\n", b._arPages.elementAt(0).topic);
		Set<String> forms = new HashSet<String>();
		for(int i = 0; i < b._arPages.size(); i++)
		{
			b.gotoPage(i);
			for(ItemLine line : b._arPages.elementAt(i).vData)
			{
				forms.add("align " + line.align);
				// Items of type 4 are recorded by their text and all others by their style, so the
				// set gathers every distinct form found on any page.
				for(Item item : line.data)
					forms.add(item.type == 4 ? "image " + item.text : "style " + item.style);
			}
		}
		// The set is passed as the message, so a failure shows every form that was found.
		assertTrue(forms.toString(), forms.containsAll(List.of("style 2", "style 3", "align 3", "align 5", "image les.png")));
	}
}
