/*
 * Main activity of the reader. onCreate publishes itself in the static instance, which the other
 * screens use to reach mainDraw and its book, then creates the MainDraw view, loads saved settings
 * and position into it and shows it. The options menu opens the contents, about and settings
 * screens. Settings and reading position live in one SharedPreferences file. loadPreferences must
 * run after mainDraw exists and before the first draw, because MainDraw reads iTmpCurrentChapter
 * and iTmpCurrentReadByte when it first renders.
 */
package ru.melvaza.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

public class MainReader extends Activity
{
	public MainDraw mainDraw;
	public ContentView contentView;
	
	public static MainReader instance = null;
	public static String MY_PREFS = "BOOK_PREFS";
	/**
	 * Saved chapter and byte offset, held here until MainDraw creates the book on its first draw.
	 */
	public int iTmpCurrentChapter = 0, iTmpCurrentReadByte;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
       super.onCreate(savedInstanceState);

       instance = null;
       instance = this;
              
        
        // The Android window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
    
        if(mainDraw == null)
        {
        	try
        	{
    	       	mainDraw = new MainDraw(this);
        	
            	// Runs before setContentView, so the first draw already sees the saved settings.
            	loadPreferences();
            	
            	setContentView(mainDraw);
        	}
        	catch(Exception e) {
        		Context context = instance.getApplicationContext();
    			CharSequence text = "error " + e.toString();
    			int duration = Toast.LENGTH_LONG;
    			
    			Toast toast = Toast.makeText(context, text, duration);
    			toast.show();
    		}
        }	
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
		inflater.inflate(Store.getResourceValue("R.menu.main_menu"), menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	
    	if(item.getItemId()==Store.getResourceValue("R.id.content")) 
    	{
    		Intent i = new Intent(MainReader.this, ContentView.class);
			startActivity(i);
		}
    	else if(item.getItemId()==Store.getResourceValue("R.id.info"))
    	{
    		Intent i = new Intent(MainReader.this, AboutView.class);
			startActivity(i);
    	}
    	else if(item.getItemId()==Store.getResourceValue("R.id.setting"))
    	{
    		Intent i = new Intent(MainReader.this, SettingView.class);
			startActivity(i);
    	}
        // Every item, handled or not, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }
    
    public void loadPreferences()
    {
    	if(mainDraw != null)
    	{
	    	SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
	    	//load
	    	mainDraw._cColorFont = mySharedPreferences.getInt("ColorFont", 1);
	    	mainDraw._cColorBack = mySharedPreferences.getInt("ColorBack", 0);
	    	
	        DisplayMetrics displayMetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        // размер шрифта по умолчанию зависит от высоты экрана
	        int iSize = 14;
	        if(displayMetrics.heightPixels > 480)
	        	iSize = 24;

	    	mainDraw._iFontSize = mySharedPreferences.getInt("FontSize", iSize);
	    	// The alignment is stored as an int and narrowed back to the byte code MainDraw uses.
	    	mainDraw._bDefaultAlignment = (byte)mySharedPreferences.getInt("Alignment", Store.TEXT_ALIGNMENT_LEFT);
	    	mainDraw._bInversion = mySharedPreferences.getBoolean("Inversion", false);
	    	mainDraw._fLineSpacing = mySharedPreferences.getFloat("LineSpacing", 1.0f);
	        
	    	mainDraw._iMargingIndentation = mySharedPreferences.getInt("MargingIndentation", 1);
	    	mainDraw._iMargingSpacing = mySharedPreferences.getInt("MargingSpacing", 1);
	    	
	    	// read position
	    	iTmpCurrentChapter = mySharedPreferences.getInt("CurrentChapter", 0);
	    	iTmpCurrentReadByte = mySharedPreferences.getInt("CurrentReadByte", 0);
    	}
    }
    
    /**
     * Writes only the chapter and byte offset, and does nothing until the book exists.
     */
    public void savePosition()
    {
    	if(mainDraw != null && mainDraw._book != null)
    	{
	    	// используем sharedPreferences для сохранения данных
	        SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
	        //save
	        SharedPreferences.Editor editor = mySharedPreferences.edit();
	        
	        editor.putInt("CurrentChapter", mainDraw._book._iCurrentChapter);
	        editor.putInt("CurrentReadByte", mainDraw._book._iCurrentReadByte);
	        
	        // commit writes to storage synchronously before returning.
	        editor.commit();
    	}
    }
    
    /**
     * Writes every display setting plus the position; MainDraw.updateData calls this after
     * applying new settings.
     */
    public void savePreferences()
    {
    	if(mainDraw != null && mainDraw._book != null)
    	{
	    	// используем sharedPreferences для сохранения данных
	        SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
	        //save
	        SharedPreferences.Editor editor = mySharedPreferences.edit();
	        
	        editor.putInt("ColorFont", mainDraw._cColorFont);
	        editor.putInt("ColorBack", mainDraw._cColorBack);
	        
	        editor.putInt("FontSize", mainDraw._iFontSize);
	        editor.putInt("Alignment", mainDraw._bDefaultAlignment);
	        editor.putBoolean("Inversion", mainDraw._bInversion);
	        editor.putFloat("LineSpacing", mainDraw._fLineSpacing);
	        
	        editor.putInt("MargingIndentation", mainDraw._iMargingIndentation);
	        editor.putInt("MargingSpacing", mainDraw._iMargingSpacing);
	        
	        editor.putInt("CurrentChapter", mainDraw._book._iCurrentChapter);
	        editor.putInt("CurrentReadByte", mainDraw._book._iCurrentReadByte);
	        
	        editor.commit();
    	}
    }
}
