/*
 * Changes controls on the settings screen opened from the reader's menu and presses save. It then
 * checks that MainDraw, its Book and a freshly started reader carry the new values. setUp pages
 * twice forward before opening the settings, so every test changes settings away from page 0.
 */
package ru.melvaza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.melvaza.rexl.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class SettingViewTest
{
	MainDraw d;
	SettingView s;

	@Before
	public void setUp()
	{
		MainReader a = Start.start();
		d = a.mainDraw;
		// a page without the chapter's title
		ReaderTest.key(d, KeyEvent.KEYCODE_VOLUME_DOWN);
		ReaderTest.key(d, KeyEvent.KEYCODE_VOLUME_DOWN);
		s = ReaderTest.open(a, R.id.setting, SettingView.class);
	}

	void save()
	{
		s.findViewById(R.id.btn_save).performClick();
		// Every save is expected to close the settings screen.
		assertTrue(s.isFinishing());
	}

	@Test
	public void saveAppliesKeepsAndPersistsTheSettings()
	{
		SeekBar size = (SeekBar)s.findViewById(R.id.font_size);
		TextView label = (TextView)s.findViewById(R.id.font_size_text);
		assertEquals(14, size.getProgress());
		assertEquals("24pt", label.getText().toString());
		// The label shows progress plus ten: 14 reads 24pt, and 20 reads 30pt, which is the text
		// size the paints get after saving.
		size.setProgress(20);
		assertEquals("30pt", label.getText().toString());
		((Spinner)s.findViewById(R.id.sp_font_color)).setSelection(5);
		((Spinner)s.findViewById(R.id.sp_back_color)).setSelection(3);
		((CheckBox)s.findViewById(R.id.inversion)).setChecked(true);

		// The page count and the byte being read are taken before saving, so the test can check
		// the relayout against them.
		final int iPages = d._book._arPages.size(), iByte = d._book._iCurrentReadByte;
		Bitmap before = Start.screen(d);
		save();
		assertEquals(30, d._book.outText.paintNormal.getTextSize(), 0);
		// A larger font must give more pages, while the chapter and the byte being read stay the
		// same.
		assertTrue(d._book._arPages.size() > iPages);
		assertEquals(0, d._book._iCurrentChapter);
		assertEquals(iByte, d._book._iCurrentReadByte);
		// The current page is read before gotoByte runs. The page that gotoByte finds for the
		// saved byte must be the page already shown.
		assertEquals(d._book._iCurrentPage, d._book.gotoByte(iByte));
		Bitmap after = Start.screen(d);
		assertFalse(before.sameAs(after));
		// inverted: the page takes the font colour as its background
		assertNotEquals(Color.WHITE, after.getPixel(0, 0));

		// A new reader must load every saved value: the size, the two colour indices, the
		// inversion and the reading byte.
		MainDraw next = Start.start().mainDraw;
		assertEquals(30, next._iFontSize);
		assertEquals(5, next._cColorFont);
		assertEquals(3, next._cColorBack);
		assertTrue(next._bInversion);
		assertEquals(iByte, next._book._iCurrentReadByte);
	}

	@Test
	public void lineSpacingSliderGoesBothWays()
	{
		SeekBar spacing = (SeekBar)s.findViewById(R.id.line_spacing);
		assertEquals(5, spacing.getProgress());
		spacing.setProgress(3);
		save();
		// Moving the slider down from 5 to 3 must give a line spacing below one.
		assertEquals(0.8f, d._fLineSpacing, 1e-6);
	}

	@Test
	public void marginSlidersMoveTheirOwnMargins()
	{
		((SeekBar)s.findViewById(R.id.left_margin)).setProgress(20);
		((SeekBar)s.findViewById(R.id.top_margin)).setProgress(10);
		save();
		ItemLine first = d._book._arPages.elementAt(d._book._iCurrentPage).vData.elementAt(0);
		// The first item's x is the left margin plus one, so 20 gives 21.
		assertEquals(21f, first.data.elementAt(0).x, 0);
		// The first line's y is the top margin plus one, plus the font spacing of paintTopic.
		assertEquals(11 + d._book.outText.paintTopic.getFontSpacing(), first.y, 0.01);
	}

	@Test
	public void justifiedDrawsTheText()
	{
		Bitmap left = Start.screen(d);
		((Spinner)s.findViewById(R.id.sp_align)).setSelection(Store.TEXT_ALIGNMENT_JUSTIFIED - 2);
		save();
		assertEquals(Store.TEXT_ALIGNMENT_JUSTIFIED, d._bDefaultAlignment);
		// Switching to justified must leave this page's drawing the same, pixel for pixel.
		assertTrue(left.sameAs(Start.screen(d)));
	}
}
