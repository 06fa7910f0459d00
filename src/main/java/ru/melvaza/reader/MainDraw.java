/*
 * Draws the reader's page view and turns pages on touch or volume key. The first onDraw, once the
 * view has a size, creates the Book, loads the chapter and byte position that MainReader read from
 * preferences, sets up two page bitmaps and a 2-pixel progress strip, and renders the page. Later
 * draws only copy pages[0] and the strip to the screen. refreshPage renders a page's topic and
 * laid-out lines into a bitmap using the colour, inversion and alignment settings held in public
 * fields, which the settings screen and MainReader also read and write.
 */
package ru.melvaza.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class MainDraw  extends View
{
	private Paint mPaint;
	public Book _book;
	public int iPageWidth, iPageHeight;
	/**
	 * Splash image shown on the first draw only, then released.
	 */
	private Bitmap bitBack;
	/**
	 * Off-screen page bitmaps, each iPageWidth by iPageHeight; onDraw always shows pages[0].
	 */
	private Bitmap[] pages;
	private Bitmap bitProgress;

	public int _iMargingIndentation = 1;
	public int _iMargingSpacing = 1;
	public int _iFontSize = 13;
	public int _cColorFont = 1, _cColorBack = 0;
	public boolean _bInversion = false;
	public float _fLineSpacing = 1f;
	public byte _bDefaultAlignment = Store.TEXT_ALIGNMENT_LEFT;
	
	
	/**
	 * 0 means the book is not loaded yet; 10 means pages are ready to show.
	 */
	private int iState = 0;
	public int iCurrentView;
	
	/**
	 * Half the normal font's line spacing; the text drawing helpers shift their output down by
	 * this much.
	 */
	private float fTopSkip = 0;
	
	public MainDraw(Context context) {
		super(context);
		iState = 0;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		bitBack = Utils.getBitmap("Default.png");
		
		this.setSoundEffectsEnabled(true);
	}
	
	protected void onDraw(Canvas canvas) {
		
		// Loading happens here, not in the constructor, because initData sizes the bitmaps from
		// getWidth and getHeight, which are known only once the view is laid out.
		if(iState == 0) 
		{
			canvas.drawColor(Store.gerColorByIndex(_cColorBack));
			canvas.drawBitmap(bitBack, 0, 0, mPaint);
			_book = null;
			_book = new Book();
			_book.getContent();
			initData();
			
			fTopSkip = _book.outText.paintNormal.getFontSpacing() / 2f;
			
			updatePage();
			iState = 10;
			bitBack = null;
			// Requests a second draw, which takes the state 10 branch and shows the rendered page.
			invalidate();
		}
		else if(iState == 10) 
		{// вывод цвета фона
			canvas.drawColor(Store.gerColorByIndex(_cColorBack));
			canvas.drawBitmap(pages[0], 0, 0, mPaint);
			// The progress strip sits in the 2 pixels left below the page.
			canvas.drawBitmap(bitProgress, 0, iPageHeight, mPaint);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		int action = event.getAction();
	    int keyCode = event.getKeyCode();
	    switch(keyCode)
        {
          case KeyEvent.KEYCODE_VOLUME_UP:
              if (action == KeyEvent.ACTION_UP)
              {
            	  _book.showPrevPage();
                  // Adds one and halves: 0 stays 0 and 1 stays 1, so the index keeps naming the
                  // same page buffer.
                  iCurrentView += 1;
          		  iCurrentView = iCurrentView >> 1;
          		refreshPage(iCurrentView, _book._arPages.elementAt(_book._iCurrentPage));
          		invalidate();
              }
              // Returning true for both key down and key up consumes the volume keys, so the
              // system volume does not change while reading.
              return true;
          case KeyEvent.KEYCODE_VOLUME_DOWN:
              if (action == KeyEvent.ACTION_UP)
              {
            	  _book.showNextPage();
            	  iCurrentView += 1;
          		  iCurrentView = iCurrentView >> 1;
          		refreshPage(iCurrentView, _book._arPages.elementAt(_book._iCurrentPage));
          		invalidate();
              }
              return true;
          default:
            return super.dispatchKeyEvent(event);
        }
    }
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if(event.getAction()==MotionEvent.ACTION_UP) {
	        // A tap on the right half turns forward, on the left half back.
	        if(event.getX() > iPageWidth / 2)
	        	_book.showNextPage();
	        else _book.showPrevPage();
	        
	        iCurrentView += 1;
		    iCurrentView = iCurrentView >> 1;
		    refreshPage(iCurrentView, _book._arPages.elementAt(_book._iCurrentPage));
		    invalidate();
	      }

	      // Returning true for every event, including ACTION_DOWN, is what lets the view receive
	      // the later ACTION_UP.
	      return true;
	}
	
	
	private void createPage(int number)
	{			
		pages[number] = null;
		// RGB_565 has no alpha channel and uses 2 bytes per pixel.
		pages[number] = Bitmap.createBitmap(iPageWidth, iPageHeight, Bitmap.Config.RGB_565);
	}
	
	/**
	 * Fills the 2-pixel strip with the background colour, then overlays a semi-transparent bar in
	 * the text colour whose length is the book's read fraction times the width. Example: a
	 * fraction of 0.25 on a 480-pixel width fills 120 pixels.
	 */
	private void refreshProgress()
	{
			mPaint.setColor(_bInversion ? Store.gerColorByIndex(_cColorFont) : Store.gerColorByIndex(_cColorBack));
			Canvas c = new Canvas(bitProgress);
			Rect r =  new Rect(0, 0, iPageWidth, 2);
			c.drawRect(r, mPaint);
			mPaint.setColor(_bInversion ? Store.gerColorByIndex(_cColorBack) : Store.gerColorByIndex(_cColorFont));
			mPaint.setAlpha(150);
			_book.countProcent();
			r.right = (int)(_book._fProcent * iPageWidth);
			 c.drawRect(r, mPaint);
			 mPaint.setAlpha(255);
		}

	
	private void initData()
	{
		iPageWidth = getWidth();
		// Two pixels are kept back for the progress strip.
		iPageHeight = getHeight() - 2;
	
		_book._iCurrentPage = 0;
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		pages = null;
		// Two page buffers; only pages[0] is drawn to the screen.
		pages = new Bitmap[2];
		for(int i = 0; i < pages.length; i++)
			createPage(i);
		
		bitProgress = Bitmap.createBitmap(iPageWidth,2, Bitmap.Config.RGB_565);
		refreshProgress();
	}

	public void updateCurrentPage()
	{
		refreshPage(iCurrentView, _book._arPages.elementAt(_book._iCurrentPage));
		invalidate();
	}
	
	public void updateData()
	{
		_book.outText.refreshFont();
		
		_book.loadDataChapter(_book._iCurrentChapter);
		// gotoByte turns the saved byte offset into a page index, so after a relayout (for example
		// a new font size) the reader stays at the same text.
		_book._iCurrentPage = _book.gotoByte(_book._iCurrentReadByte);
		
		updateCurrentPage();
		// сохраняю внешние параметры
		MainReader.instance.savePreferences();
	}
	
	private void updatePage()
	{
		mPaint.setColor(_bInversion ? Store.gerColorByIndex(_cColorBack) : Store.gerColorByIndex(_cColorFont));
		
		// Uses the chapter and byte offset that MainReader.loadPreferences read before this view
		// existed.
		_book.loadDataChapter(MainReader.instance.iTmpCurrentChapter);
		iCurrentView = 0;
		_book._iCurrentReadByte = MainReader.instance.iTmpCurrentReadByte;
		_book._iCurrentPage = _book.gotoByte(_book._iCurrentReadByte);
		refreshPage(iCurrentView, _book._arPages.elementAt(_book._iCurrentPage));
	}
	
	/**
	 * Characters at which a line may break.
	 */
	private boolean stopEasyText(char c)
	{
		if(c == ' ' || c == '-' || c == '\n') return true;
		return false;
	}
	
	private void drawLine(Canvas c, String str, float x, float y, float width, int start, int end, byte align, Paint paint)
	{
		// Shifts the canvas down by fTopSkip for the draw and back afterwards, so the shift does
		// not build up across calls.
		c.translate(0, fTopSkip);
		if(align == Store.TEXT_ALIGNMENT_LEFT)
			c.drawText(str, start, end, x, y, paint);
		else if(align == Store.TEXT_ALIGNMENT_CENTER)
			c.drawText(str, start, end, (width - paint.measureText(str, start, end)) / 2, y, paint);
		else if(align == Store.TEXT_ALIGNMENT_RIGHT)
			c.drawText(str, start, end, width - paint.measureText(str, start, end), y, paint);
		
		c.translate(0, -fTopSkip);
	}

	/**
	 * Greedy word wrap: start marks the start of the line, end scans forward, and lastGood is the
	 * last break point up to which the line still fits within width. When a break point no longer
	 * fits, the line up to lastGood is drawn and the next line starts after it; a newline ends the
	 * line at once, drawn on one or two lines. Drawing stops once the next line would pass height.
	 * Scanning begins at index 1, so the first character is never treated as a break.
	 */
	private void drawText(Canvas c, String str, float x, float y, float width, float height, byte align, Paint paint)
	{
		c.translate(0, fTopSkip);
		final float hLetter = paint.getFontSpacing();
		int start = 0, end = 1, lastGood = end;
		char c1;
		while(end < str.length() && y + hLetter <= height)
		{
			c1 = str.charAt(end);
			if(stopEasyText(c1))
			{
				if(c1 == '\n')
				{
					// абзац
					if(end == start)
					{// пустой текст
						// A newline right at the start of a line adds a blank line.
						end++;
						start = end;
						lastGood = end;
						y += hLetter;
					}
					else if(paint.measureText(str, start, end) < width)
					{
						drawLine(c, str, x, y, width, start, end, align, paint);
						end++;
						start = end;
						lastGood = end;
						y += hLetter;
					}
					else
					{
						// The paragraph's last stretch is too wide: draw up to the last fitting
						// break, then the rest on the next line.
						drawLine(c, str, x, y, width, start, lastGood, align, paint);
						start = lastGood + 1;
						y += hLetter;
						drawLine(c, str, x, y, width, start, end, align, paint);
						y += hLetter;
						end++;
						start = end;
						lastGood = end;
					}
				}
				else if(paint.measureText(str, start, end) < width)
				{
					lastGood = end;
					end++;
				}
				else
				{
					drawLine(c, str, x, y, width, start, lastGood, align, paint);
					// The +1 skips the break character itself; the current break becomes the first
					// fit point of the new line.
					start = lastGood + 1;
					lastGood = end;
					end++;
					y += hLetter;
				}
			}
			else
			{
				// обычный текст
				end++;
			}
		}

		c.translate(0, -fTopSkip);
	}
	
	/**
	 * Returns one of the book's shared Paint objects and sets its colour on every call, so a
	 * colour or inversion change applies on the next render.
	 */
	private Paint getPainter(byte style)
	{
		Paint paint;
		if(style == Store.TEXT_STYLE_BOLD)
			paint = _book.outText.paintBold;
		else if(style == Store.TEXT_STYLE_ITALIC)
			paint = _book.outText.paintItalic;
		else if(style == Store.TEXT_STYLE_TOPIC)
			paint = _book.outText.paintTopic;
		else paint = _book.outText.paintNormal;
		
		paint.setColor(_bInversion ? Store.gerColorByIndex(_cColorBack) : Store.gerColorByIndex(_cColorFont));
		return paint;
	}
	
	private void drawImage(Canvas c, String sName, float y, float dec)
	{
		Bitmap bitMap = Utils.getBitmap(sName);
		
		// Scales the bitmap by dec and centres it horizontally. Example: a 200-pixel image with
		// dec 0.5 on a 480-pixel page is 100 wide at x = (480 - 100) / 2 = 190.
		float x = (iPageWidth - bitMap.getWidth() * dec) / 2f;
		float w = dec * bitMap.getWidth();
		float h = dec * bitMap.getHeight();
		c.drawBitmap(bitMap, new Rect(0, 0, bitMap.getWidth(), bitMap.getHeight()), 
				new Rect((int)x, (int)y, (int)(x + w), (int)(y + h)), mPaint);
	}
	
	/**
	 * Clears the bitmap to the background (font and background colours swap when inverted), draws
	 * the page topic centred at the top, then draws each line's items at the line's baseline using
	 * the line's alignment. A null page leaves a blank page, and the progress strip is not
	 * refreshed.
	 */
	private void refreshPage(int index, Page page)
	{
		Canvas c = new Canvas(pages[index]);
		mPaint.setColor(_bInversion ? Store.gerColorByIndex(_cColorBack) : Store.gerColorByIndex(_cColorFont));
		c.drawColor(_bInversion ? Store.gerColorByIndex(_cColorFont) : Store.gerColorByIndex(_cColorBack));
		if(page != null)
		{
			byte algn = 0;
			ItemLine line = null;
			
			int i = 0, j = 0;
			
			if(page.topic != null && page.topic.length() > 0)
			{
				drawText(c, page.topic, _iMargingSpacing, _iMargingIndentation, 
						iPageWidth, iPageHeight, Store.TEXT_ALIGNMENT_CENTER, getPainter(Store.TEXT_STYLE_TOPIC));
			}
			
			Item item;
			for(i = 0; i < page.vData.size();i++)
			{
				line = page.vData.elementAt(i);
				// 1 - выравнивание по умолчанию
				algn = line.align == Store.TEXT_ALIGNMENT_DEFAULT ? _bDefaultAlignment : line.align;
				// по ширине рисуется как по левому краю
				if(algn == Store.TEXT_ALIGNMENT_LEFT || algn == Store.TEXT_ALIGNMENT_JUSTIFIED)
				{
					for(j = 0; j < line.data.size(); j++)
					{
						item =  line.data.elementAt(j);
						if(item.type == Store.OBJECT_TYPE_TEXT || item.type == Store.OBJECT_TYPE_FORMATE_TEXT)
							c.drawText(item.text, item.x, line.y, getPainter(item.style));
						else if(item.type == Store.OBJECT_TYPE_IMAGE)
							drawImage(c, item.text, line.y, item.d);
					}
				}
				else if(algn == Store.TEXT_ALIGNMENT_RIGHT)
				{
					// Line width is the sum of item widths plus one space per item in that item's
					// style; items are then drawn from iPageWidth - w. Example: items 100 and 50
					// wide with 5-pixel spaces give w = 160, so on a 480 page they start at 320
					// plus their own x.
					float w = 0;
					for(j = 0; j < line.data.size(); j++)
					{
						w += line.data.elementAt(j).w;
						w += getPainter(line.data.elementAt(j).style).measureText(" ");
					}
				
					for(j = 0; j < line.data.size(); j++)
					{
						item =  line.data.elementAt(j);
						if(item.type == Store.OBJECT_TYPE_TEXT || item.type == Store.OBJECT_TYPE_FORMATE_TEXT)
							c.drawText(item.text, iPageWidth - w + item.x, line.y, getPainter(item.style));
						else if(item.type == Store.OBJECT_TYPE_IMAGE)
							drawImage(c, item.text, line.y, item.d);
					}
				}	
				else if(algn == Store.TEXT_ALIGNMENT_CENTER)
				{
					// Same width sum as for right alignment; the line then starts at (iPageWidth -
					// w) / 2.
					float w = 0;
					for(j = 0; j < line.data.size(); j++)
					{
						w += line.data.elementAt(j).w;
						w += getPainter(line.data.elementAt(j).style).measureText(" ");
					}
				
					for(j = 0; j < line.data.size(); j++)
					{
						item =  line.data.elementAt(j);
						if(item.type == Store.OBJECT_TYPE_TEXT || item.type == Store.OBJECT_TYPE_FORMATE_TEXT)
							c.drawText(item.text, (iPageWidth - w)/2  + item.x, line.y, getPainter(item.style));
						else if(item.type == Store.OBJECT_TYPE_IMAGE)
							drawImage(c, item.text, line.y, item.d);
					}
				}
			}
			
			// Redrawn on each render so the strip follows the current position.
			refreshProgress(); 
		}
	}

}
