/*
 * Shows a static "about the book" screen: it inflates the about layout, paints its background
 * white, shows the bundled Default.png picture, and fills two text fields with the author and
 * title of the book already held by the running MainReader.
 */
package ru.melvaza.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutView extends Activity 
{
    /** Called when the activity is first created. */
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // Layout and view ids are looked up through Store by their R-style name strings, so each
        // name must match an entry Store knows.
        setContentView(Store.getResourceValue("R.layout.about"));
        
        LinearLayout lineL = (LinearLayout)findViewById(Store.getResourceValue("R.id.about_background"));
        lineL.setBackgroundColor(Color.WHITE);
        
        this.setTitle("О книге...");
        
        ImageView iv = (ImageView) this.findViewById(Store.getResourceValue("R.id.picture") );
        Bitmap bitDef = Utils.getBitmap("Default.png");
		iv.setImageBitmap(bitDef);
		
		TextView tv = (TextView)findViewById(Store.getResourceValue("R.id.author_name"));
        // Reads the book through the static MainReader.instance, so this screen needs the main
        // activity created and its book loaded first.
        tv.setText(MainReader.instance.mainDraw._book._sAuthorName);
        
        tv = (TextView)findViewById(Store.getResourceValue("R.id.name_book"));
        tv.setText(MainReader.instance.mainDraw._book._sBookName);
    }

    
}
