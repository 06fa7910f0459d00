/*
 * Holds byte and int codes for object types, text styles, alignments and in-text markers, plus two
 * static helpers. One helper reads a colour from the value_colors array by index. The other maps a
 * resource name written as text to its generated R id. SettingView depends on both the name lookup
 * and the alignment codes.
 */
package ru.melvaza.reader;

import android.content.res.TypedArray;

import ru.melvaza.rexl.R;

public class Store
{
	/**
	 * Codes and constants shared by the reader; Book compares the text codes as signed bytes (231 is -25).
	 */
	static final byte OBJECT_TYPE_TEXT = 0, 
			OBJECT_TYPE_FORMATE_TEXT = 1, 
			OBJECT_TYPE_LINK = 2, 
			OBJECT_TYPE_LINK_TEXT = 3, 
			OBJECT_TYPE_IMAGE = 4;
	
	static final byte TEXT_STYLE_NORMAL = 1,
						TEXT_STYLE_BOLD = 2,
						TEXT_STYLE_ITALIC = 3,
						TEXT_STYLE_TOPIC = 4;
	
	/**
	 * SettingView turns these codes into spinner positions by subtracting TEXT_ALIGNMENT_LEFT, so
	 * their order must match the alignments array.
	 */
	static final byte TEXT_ALIGNMENT_DEFAULT = 1, // Выравнивание по умолчанию
							TEXT_ALIGNMENT_LEFT = 2, // по левому краю
							TEXT_ALIGNMENT_CENTER = 3, // по центру
							TEXT_ALIGNMENT_JUSTIFIED = 4, // по ширине
							TEXT_ALIGNMENT_RIGHT = 5; // по правому краю
	
	/**
	 * These are ints so that codes above 127 keep their unsigned values; each START code is
	 * followed by its END code at the next value.
	 */
	static final int TEXT_CODE_DASH = 13,
			TEXT_CODE_RETURN = 225, // символ возврата каретки
			TEXT_CODE_SPACE = 224, // символ пробела
			TEXT_CODE_ART = 230,
			TEXT_CODE_BOLD_START = 231, // Жирный текст
			TEXT_CODE_BOLD_END = 232,
			TEXT_CODE_ITALIC_START = 233,
			TEXT_CODE_ITALIC_END = 234,
			TEXT_CODE_LINK_START = 235,
			TEXT_CODE_LINK_ADRESS_START = 236,
			TEXT_CODE_LINK_ADRESS_END = 237,
			TEXT_CODE_LINKTEXT_START = 238,
			TEXT_CODE_LINKTEXT_ADRESS_START = 239,
			TEXT_CODE_LINKTEXT_ADRESS_END = 240,
			TEXT_CODE_IMAGE_START = 241,
			TEXT_CODE_IMAGE_END = 242,
			TEXT_CODE_UTF = 243,
			
			TEXT_CODE_ALG_CENTER = 244,
			TEXT_CODE_ALG_CENTER_END = 245,
			TEXT_CODE_ALG_RIGHT = 246,
			TEXT_CODE_ALG_RIGHT_END = 247;
	
	static final int COUNT_ART = 7;
	
	// Значения цветов
	public static int gerColorByIndex(int iIndex)
	{
		// The array is obtained again on every call and recycled straight after reading, so
		// nothing is cached. MainReader.instance must already be set.
		TypedArray arColors = MainReader.instance.getResources().obtainTypedArray(R.array.value_colors);
		// Returns 0 when the entry at this index holds no value.
		int iColor = arColors.getColor(iIndex, 0);
		arColors.recycle();
		return iColor;
	}
	
	public static int getResourceValue(String rc)
	{
		 // Any name that matches no branch returns 0.
		 int iRet = 0;
		 // Every comparison runs, since there is no else, and each ignores case. A null name
		 // throws NullPointerException here.
		 if(rc.equalsIgnoreCase("R.id.about_background"))	iRet = R.id.about_background;
		 if(rc.equalsIgnoreCase("R.layout.about"))			iRet = R.layout.about;
		 if(rc.equalsIgnoreCase("R.id.picture"))			iRet = R.id.picture;
		 if(rc.equalsIgnoreCase("R.id.author_name"))		iRet = R.id.author_name;
		 if(rc.equalsIgnoreCase("R.id.name_book"))			iRet = R.id.name_book;
		 if(rc.equalsIgnoreCase("R.layout.content"))		iRet = R.layout.content;
		 if(rc.equalsIgnoreCase("R.menu.main_menu"))		iRet = R.menu.main_menu;
		 if(rc.equalsIgnoreCase("R.id.content"))			iRet = R.id.content;
		 if(rc.equalsIgnoreCase("R.id.info"))				iRet = R.id.info;
		 if(rc.equalsIgnoreCase("R.id.setting"))			iRet = R.id.setting;
		 // The whole prefix is compared, so "R.layout.setting" and "R.id.setting" resolve to
		 // different ids.
		 if(rc.equalsIgnoreCase("R.layout.setting"))		iRet = R.layout.setting;
		 if(rc.equalsIgnoreCase("R.id.font_size"))			iRet = R.id.font_size;
		 if(rc.equalsIgnoreCase("R.id.font_size_text"))		iRet = R.id.font_size_text;
		 if(rc.equalsIgnoreCase("R.id.sp_font_color"))		iRet = R.id.sp_font_color;
		 if(rc.equalsIgnoreCase("R.array.colors"))			iRet = R.array.colors;
		 if(rc.equalsIgnoreCase("R.id.sp_back_color"))		iRet = R.id.sp_back_color;
		 if(rc.equalsIgnoreCase("R.id.sp_align"))			iRet = R.id.sp_align;
		 if(rc.equalsIgnoreCase("R.array.alignments"))		iRet = R.array.alignments;
		 if(rc.equalsIgnoreCase("R.id.line_spacing"))		iRet = R.id.line_spacing;
		 if(rc.equalsIgnoreCase("R.id.top_margin"))			iRet = R.id.top_margin;
		 if(rc.equalsIgnoreCase("R.id.left_margin"))		iRet = R.id.left_margin;
		 if(rc.equalsIgnoreCase("R.id.inversion"))			iRet = R.id.inversion;
		 if(rc.equalsIgnoreCase("R.id.btn_save"))			iRet = R.id.btn_save;
		 return iRet;
	}
}
