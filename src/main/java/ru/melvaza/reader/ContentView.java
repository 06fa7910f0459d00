/*
 * Lists the current book's chapters and jumps to the one the user taps. onCreate copies each
 * chapter's title, level and empty flag into vContent, which ContentListAdapter draws as indented,
 * bold or plain rows. List rows include empty chapter entries, but the book's chapter index counts
 * only non-empty ones, so the code converts between the two in both directions. A tap on a
 * non-empty row sets the book's current chapter, asks MainDraw to reload and redraw, then closes
 * this screen.
 */
package ru.melvaza.reader;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

public class ContentView  extends ListActivity 
{
	/**
	 * List row of the book's current chapter; getView paints that row grey (100,100,100) instead
	 * of black.
	 */
	int iIndexSelectedContent = 0;
	/**
	 * Row that last got selection focus, -1 before any; used to restore that row's colour when
	 * focus moves on.
	 */
	int iIndexLostFocused = -1;
	/**
	 * Book's current chapter index, counting only non-empty chapters.
	 */
	int iIndexChapter;
	ListView listView;
	View viewUnSelected = null;
	
	private class Content
	{
		public String title;
		public int level;
		public boolean empty;
		
		public Content(String _title, int _level, boolean _empty)
		{
			this.title = _title;
			this.level = _level;
			this.empty = _empty;
		}
	}
	
	/**
	 * One entry per chapter, in the book's order, including empty ones; the adapter and both
	 * listeners index it by list position.
	 */
	Vector<Content> vContent = new Vector<Content>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        setContentView(Store.getResourceValue("R.layout.content"));
        
        
        setTitle(MainReader.instance.mainDraw._book._sBookName + ", " + 
        		MainReader.instance.mainDraw._book._sAuthorName);
        
        for(int i = 0; i < MainReader.instance.mainDraw._book._chaps.length; i++)
        {
        	vContent.add(new Content(MainReader.instance.mainDraw._book._chaps[i].title, 
        			MainReader.instance.mainDraw._book._chaps[i].level,
        			MainReader.instance.mainDraw._book._chaps[i].empty));
        }
        setListAdapter(new ContentListAdapter(this));
        listView = getListView();
        listView.setItemsCanFocus(true);
        
        // Converts the chapter index into a row index by pushing the target down one row for each
        // empty row reached. Example: rows [empty, A, B] and chapter 1: row 0 is empty so the
        // target becomes 2, rows 1 and 2 are passed, and the loop stops at row 2, which is B.
        iIndexChapter = MainReader.instance.mainDraw._book._iCurrentChapter;
        int i  = 0;
        boolean fexit = false;
        iIndexSelectedContent = iIndexChapter;
        while(i < vContent.size() && !fexit)
        {
        	if(vContent.elementAt(i).empty)
        		iIndexSelectedContent++;
        	if(i == iIndexSelectedContent)
        		fexit = true;
        	else i++;
        }
        
		// On focus change, the previous row gets back its normal colour (grey if it is the current
		// chapter, black otherwise) before the new row is remembered.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			
			public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id)
			{
					if(iIndexLostFocused >= 0 && viewUnSelected != null)
					{
						if(iIndexLostFocused==iIndexSelectedContent)
							viewUnSelected.setBackgroundColor(Color.argb(255, 100, 100, 100));
						else viewUnSelected.setBackgroundColor(Color.argb(255, 0, 0, 0));
					}
					iIndexLostFocused = position;
					viewUnSelected = view;
					// Color.alpha(255) is 0, so the selected row turns fully transparent.
					view.setBackgroundColor(Color.alpha(255));
			}
			
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
			});
		
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	        	 public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	        	 {
	        		 // Empty rows ignore taps.
	        		 if(vContent.elementAt(position).empty == false)
	        		 {
        				// Reverses the onCreate mapping: subtract one for each empty row at or
        				// before the tapped row. Example: rows [empty, A, B], tap on 2 gives 2 - 1
        				// = 1.
        				int iIndex = position;
        				for(int i = 0;i < vContent.size();i++)
        				{
        					if(i <= position && vContent.elementAt(i).empty == true)
        						iIndex--;
        				}
	        			MainReader.instance.mainDraw._book._iCurrentChapter = iIndex;
		        		// The chapter must be changed before updateCurrentPage redraws, since the
		        		// redraw reads the book's current page.
		        		MainReader.instance.mainDraw._book.changeChapter();
		        		MainReader.instance.mainDraw.updateCurrentPage();
		        		finish();
	        		 }
	        	 }
	        	});
	}
	
	// Вот тот самый класс, который (в конечном счете) отображает данные.
	private class ContentListAdapter extends BaseAdapter         
	{
		private Context mContext;
 	 
		/**
		 * Builds each row as a plain TextView; the context is the list screen itself.
		 */
		public ContentListAdapter(Context context) {
			mContext = context;
        }
 
        // Возвращает количество компонентов
        public int getCount() {
            return vContent.size();
        }
 
        // Возвращает позицию выбранного компонента
        public Object getItem(int position) {
            // Item and id are just the row position; callers use vContent directly.
            return position;
        }
 
        // Возвращает ID выбранного компонента
        public long getItemId(int position) {
            return position;
        }
        
        // Возвращает вью виджета, который будет использоваться для отображения
        // каждого отдельно взятого пункта списка
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	TextView textView;
        	// A recycled view is reused as is, so every property that varies by row (font,
        	// padding, colour) is set again below.
        	if (convertView == null)
        	{  
        		textView = new TextView(mContext);
        		
        		textView.setTextSize(15);
        		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        	}
        	else
        	{
        		textView = (TextView)convertView; 
        	}
	
        	// Level 1 entries are bold with no indent; every other level is plain and indented 20
        	// pixels.
        	if(vContent.elementAt(position).level == 1)
        	{
   				textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
   				textView.setPadding(1, 1, 1, 1);
        	}
        	else
        	{
   				textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            	textView.setPadding(20, 1, 1, 1);	    		
        	}
        	
        	textView.setText(vContent.elementAt(position).title);
        	// Keeps rows at least 40 pixels tall.
        	if(textView.getHeight() < 40)
        		textView.setHeight(40);
        	
        	if(position == iIndexSelectedContent)
        		textView.setBackgroundColor(Color.argb(255, 100, 100, 100));
        	else textView.setBackgroundColor(Color.argb(255, 0, 0, 0));
        	      	
        	return textView;
        }
     }
	
}
