/*
 * A settings screen for the reader. When it opens, it copies the current reading settings from
 * MainReader.instance.mainDraw into seek bars, spinners and a check box. When the user presses
 * Save, it writes back only the values that changed and asks the drawer either to redraw the
 * current page or to rebuild its data. Every view and resource id is looked up by name through
 * Store.getResourceValue. Each seek bar stores its value as an offset from a fixed minimum, and
 * that offset is reversed when the value is saved.
 */
package ru.melvaza.reader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingView extends Activity implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Set to this activity in onCreate and not read anywhere else in this class.
	 */
	public Context _cont;
	
	// Контролы 
	private SeekBar prFontSize;	
	/**
	 * Shows the font size in points; onProgressChanged keeps it current while the bar is dragged.
	 */
	private TextView labFontSize;
	private Spinner spFontColor;
	private Spinner spBackColor;
	private Spinner spAligment;
	private SeekBar prLineSpacing;
	private SeekBar prTopMargin;
	private SeekBar prLeftMargin;
	private CheckBox cbInversion;
	private Button btSave;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// getResourceValue returns 0 for any name it does not know, so a misspelled key here
		// passes 0 as the layout id.
		setContentView(Store.getResourceValue("R.layout.setting"));
		setTitle("Настройки");
		
		_cont = this;
		// Получаем доступ к контролам
		prFontSize = (SeekBar) findViewById(Store.getResourceValue("R.id.font_size"));
		// Only the font-size bar gets this listener, because only its label needs live updates.
		prFontSize.setOnSeekBarChangeListener(this);
		labFontSize = (TextView) findViewById(Store.getResourceValue("R.id.font_size_text"));
		spFontColor = (Spinner) findViewById(Store.getResourceValue("R.id.sp_font_color"));		
		// One adapter backs both colour spinners, so a stored font or background colour is simply
		// a position in this colour array.
		ArrayAdapter<CharSequence> colAdapter = ArrayAdapter.createFromResource(this, Store.getResourceValue("R.array.colors"), android.R.layout.simple_spinner_item);
		colAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFontColor.setAdapter(colAdapter);
		spBackColor = (Spinner) findViewById(Store.getResourceValue("R.id.sp_back_color"));
		spBackColor.setAdapter(colAdapter);
		spAligment = (Spinner) findViewById(Store.getResourceValue("R.id.sp_align"));
		ArrayAdapter<CharSequence> aligAdapter = ArrayAdapter.createFromResource(this, Store.getResourceValue("R.array.alignments"), android.R.layout.simple_spinner_item);
		aligAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		spAligment.setAdapter(aligAdapter);
		prLineSpacing = (SeekBar) findViewById(Store.getResourceValue("R.id.line_spacing"));
		prTopMargin = (SeekBar) findViewById(Store.getResourceValue("R.id.top_margin"));
		prLeftMargin = (SeekBar) findViewById(Store.getResourceValue("R.id.left_margin"));
		cbInversion = (CheckBox) findViewById(Store.getResourceValue("R.id.inversion"));
		btSave = (Button) findViewById(Store.getResourceValue("R.id.btn_save"));						
		
		// Устанавливаем текущие настройки
		prFontSize.setProgress(MainReader.instance.mainDraw._iFontSize - 10);
		// The bar holds the size minus 10: a size of 18 gives progress 8 and the label "18pt".
		labFontSize.setText(String.valueOf(MainReader.instance.mainDraw._iFontSize) + "pt");
		// Both margins are stored as progress plus 1, so progress 0 means a margin of 1.
		prLeftMargin.setProgress(MainReader.instance.mainDraw._iMargingSpacing - 1);
		prTopMargin.setProgress(MainReader.instance.mainDraw._iMargingIndentation - 1);
		// The bar holds tenths above 0.5: a spacing of 1.2 gives (0.7 × 10) = 7. Rounding absorbs
		// float error such as 6.9999.
		prLineSpacing.setProgress((int) Math.round((MainReader.instance.mainDraw._fLineSpacing - 0.5) * 10));
		spFontColor.setSelection(MainReader.instance.mainDraw._cColorFont);
		spBackColor.setSelection(MainReader.instance.mainDraw._cColorBack);
		cbInversion.setChecked(MainReader.instance.mainDraw._bInversion);
		// The spinner position is the alignment code minus TEXT_ALIGNMENT_LEFT (2), so LEFT,
		// CENTER, JUSTIFIED and RIGHT map to positions 0 to 3.
		spAligment.setSelection(MainReader.instance.mainDraw._bDefaultAlignment - Store.TEXT_ALIGNMENT_LEFT);
		btSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Colour, inversion and alignment changes only need a redraw; font size, margin
				// and line-spacing changes need a rebuild.
				boolean bNeedRefresh = false;
				boolean bNeedReCreate = false;
				if(MainReader.instance.mainDraw._cColorFont != spFontColor.getSelectedItemPosition()) { MainReader.instance.mainDraw._cColorFont = spFontColor.getSelectedItemPosition(); bNeedRefresh = true; }
				if(MainReader.instance.mainDraw._cColorBack != spBackColor.getSelectedItemPosition()) { MainReader.instance.mainDraw._cColorBack = spBackColor.getSelectedItemPosition(); bNeedRefresh = true; }
				if(MainReader.instance.mainDraw._bInversion != cbInversion.isChecked()) { MainReader.instance.mainDraw._bInversion = cbInversion.isChecked(); bNeedRefresh = true; }
				// This applies the reverse of the opening mapping: position 1 is stored as 1 + 2 =
				// 3, TEXT_ALIGNMENT_CENTER.
				if(MainReader.instance.mainDraw._bDefaultAlignment - Store.TEXT_ALIGNMENT_LEFT != spAligment.getSelectedItemPosition()) { MainReader.instance.mainDraw._bDefaultAlignment = (byte)(spAligment.getSelectedItemPosition() + Store.TEXT_ALIGNMENT_LEFT); bNeedRefresh = true;}
				if(MainReader.instance.mainDraw._iFontSize - 10 != prFontSize.getProgress()){ MainReader.instance.mainDraw._iFontSize = prFontSize.getProgress() + 10; bNeedReCreate = true; }
				if(MainReader.instance.mainDraw._iMargingSpacing - 1 != prLeftMargin.getProgress()){ MainReader.instance.mainDraw._iMargingSpacing = prLeftMargin.getProgress() + 1; bNeedReCreate = true; }
				if(MainReader.instance.mainDraw._iMargingIndentation - 1 != prTopMargin.getProgress()){ MainReader.instance.mainDraw._iMargingIndentation = prTopMargin.getProgress() + 1; bNeedReCreate = true; }
				// Both sides are cast to float so that equal progress compares equal: progress 7
				// gives 1.2f on each side.
				if(MainReader.instance.mainDraw._fLineSpacing != (float)((prLineSpacing.getProgress()/10.0) + 0.5)){ MainReader.instance.mainDraw._fLineSpacing = (float)((prLineSpacing.getProgress()/10.0) + 0.5); bNeedReCreate = true; }
				// A rebuild takes precedence, so updateCurrentPage is skipped when updateData will
				// run.
				if(bNeedRefresh && !bNeedReCreate)
				{
					MainReader.instance.mainDraw.updateCurrentPage();
				}
				if(bNeedReCreate)
				{
					MainReader.instance.mainDraw.updateData();
				}
				// The activity closes whether or not anything changed.
				finish();
			}
		});
	}

	
	// Изменение размера шрифта
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) 
	{
		// The seekBar check keeps this callback tied to the font bar if other bars ever share the
		// listener; the +10 matches the offset used in onCreate.
		if(seekBar == prFontSize)
		{
			labFontSize.setText(String.valueOf(progress + 10) + "pt");
		}
		
	}

	
	/**
	 * Empty; the listener interface requires it.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Empty; the listener interface requires it.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	
}
