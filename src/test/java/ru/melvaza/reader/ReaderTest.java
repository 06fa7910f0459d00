/*
 * Drives the reader the way a user does, with taps, volume keys and menu items, and each test
 * starts from a fresh reader given by Start.start. The helpers open, key and tap are shared, and
 * SettingViewTest reuses open and key. Results are checked on Book's state (chapter, page, page
 * list) and on the pixels of bitmaps drawn by Start.screen.
 */
package ru.melvaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import ru.melvaza.rexl.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class ReaderTest
{
	MainReader a;
	MainDraw d;

	@Before
	public void setUp()
	{
		a = Start.start();
		d = a.mainDraw;
	}

	/** Chooses a menu item of the reader and starts the screen that it asks for. */
	static <T extends Activity> T open(MainReader a, int id, Class<T> cls)
	{
		// The reader fills the menu itself, the chosen item's handler starts an activity, and that
		// intent is taken from the shadow's queue. The intent is then used to build and set up the
		// target screen.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(id));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Presses a key as the system does: down and up through the reader's window. */
	static void key(MainDraw d, int code)
	{
		// Keys go through the decor view rather than straight to MainDraw, so they pass through
		// the window's usual dispatch.
		View w = ((Activity)d.getContext()).getWindow().getDecorView();
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Pages on to the first page of the next chapter. */
	void toNextChapter()
	{
		// The count is read once, before any press. From page 0 of a chapter with 10 pages, 9
		// presses reach page 9 and the tenth crosses into the next chapter.
		for(int i = d._book._arPages.size(); i > 0; i--)
			key(d, KeyEvent.KEYCODE_VOLUME_DOWN);
	}

	void tap(float x)
	{
		// Only an ACTION_UP at height 300 is sent. The tests expect a tap on the right quarter to
		// page forward and a tap on the left quarter to page back.
		d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 300, 0));
	}

	@Test
	public void startShowsTheFirstPage()
	{
		assertTrue(BookTest.text(d._book._arPages.elementAt(0)).startsWith("Поезд пришёл на маленькую станцию"));
		// text in the font colour below the chapter's title
		Bitmap screen = Start.screen(d);
		int iInk = 0;
		// Black pixels are counted from half the height down, stopping two rows above the bottom.
		// The bottom row is the one the progress bar test reads.
		for(int y = screen.getHeight() / 2; y < screen.getHeight() - 2; y++)
			for(int x = 0; x < screen.getWidth(); x++)
				if(screen.getPixel(x, y) == Color.BLACK) iInk++;
		assertTrue(iInk > 500);
	}

	@Test
	public void pagingByTapsAndKeysCrossesChapters()
	{
		Bitmap first = Start.screen(d);
		tap(d.getWidth() * 0.75f);
		assertEquals(1, d._book._iCurrentPage);
		assertFalse(first.sameAs(Start.screen(d)));
		tap(d.getWidth() * 0.25f);
		assertEquals(0, d._book._iCurrentPage);
		assertTrue(first.sameAs(Start.screen(d)));
		key(d, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(1, d._book._iCurrentPage);
		key(d, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, d._book._iCurrentPage);

		// The last page index is taken before leaving, because after crossing into the next
		// chapter _arPages holds that chapter's pages.
		final int iLast = d._book._arPages.size() - 1;
		toNextChapter();
		assertEquals(1, d._book._iCurrentChapter);
		assertEquals(0, d._book._iCurrentPage);
		assertTrue(BookTest.text(d._book._arPages.elementAt(0)).startsWith("Дом лесника стоял"));
		key(d, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, d._book._iCurrentChapter);
		// Paging back from page 0 of chapter 1 must land on the last page of chapter 0, not on its
		// first page.
		assertEquals(iLast, d._book._iCurrentPage);
	}

	@Test
	public void progressBarShowsTheShareRead()
	{
		toNextChapter();
		Bitmap screen = Start.screen(d);
		int iBar = 0;
		for(int x = 0; x < screen.getWidth(); x++)
			if(screen.getPixel(x, screen.getHeight() - 1) != Color.WHITE) iBar++;
		int[] size = d._book._fileSize;
		// The bar counts the non-white pixels in the bottom row, and it should cover the share of
		// the first size entry. With a width of 480 and sizes 1000, 2000 and 1000, this gives
		// 480*1000/4000 = 120 pixels, and the cast drops any fraction.
		assertEquals((int)(screen.getWidth() * (float)size[0] / (size[0] + size[1] + size[2])), iBar);
	}

	@Test
	public void readingPlaceComesBackOnTheNextStart()
	{
		toNextChapter();
		key(d, KeyEvent.KEYCODE_VOLUME_DOWN);
		// A second reader started after the first one paged to chapter 1, page 1 must come back to
		// that same place.
		Book b = Start.start().mainDraw._book;
		assertEquals(1, b._iCurrentChapter);
		assertEquals(1, b._iCurrentPage);
	}

	@Test
	public void contentsListsEveryEntry()
	{
		ContentView c = open(a, R.id.content, ContentView.class);
		// The list has one row per entry of _chaps, title-only entries included.
		assertEquals(d._book._chaps.length, c.getListView().getAdapter().getCount());
	}

	@Test
	public void contentsMarksAndOpensChapters()
	{
		d._book._iCurrentChapter = 1;
		d._book.changeChapter();
		ContentView c = open(a, R.id.content, ContentView.class);
		ListView list = c.getListView();
		TextView row = (TextView)list.getAdapter().getView(3, null, list);
		assertEquals("Глава вторая. Дом лесника", row.getText().toString());
		// The row of the current chapter gets a grey background, while row 0 keeps black.
		assertEquals(Color.rgb(100, 100, 100), ((ColorDrawable)row.getBackground()).getColor());
		assertEquals(Color.BLACK, ((ColorDrawable)list.getAdapter().getView(0, null, list).getBackground()).getColor());

		// a title-only entry ignores the tap
		list.performItemClick(null, 2, 2);
		assertFalse(c.isFinishing());
		assertEquals(1, d._book._iCurrentChapter);

		// three title-only entries come before it
		list.performItemClick(null, 5, 5);
		assertTrue(c.isFinishing());
		assertEquals(2, d._book._iCurrentChapter);
		// After the tap, the page shown must begin the text of chapter 2.
		assertTrue(BookTest.text(d._book._arPages.elementAt(d._book._iCurrentPage)).startsWith("Его разбудил зяблик"));
	}

	@Test
	public void aboutShowsCoverAuthorAndName()
	{
		AboutView v = open(a, R.id.info, AboutView.class);
		assertEquals(240, ((BitmapDrawable)((ImageView)v.findViewById(R.id.picture)).getDrawable()).getBitmap().getWidth());
		assertEquals("А. Северин", ((TextView)v.findViewById(R.id.author_name)).getText().toString());
		assertEquals("Тихая пристань", ((TextView)v.findViewById(R.id.name_book)).getText().toString());
	}
}
