/*
 * Describes one piece placed on a line: a text run or an image, with its horizontal position and
 * size.
 */
package ru.melvaza.reader;

class Item
{
	/*
	 * 0-text
	 * 1-continue text
	 * 4-image
	 */
	String text, extra;
	/**
	 * x is the offset within the line and w the item's width; MainDraw adds the widths up to
	 * right-align or centre a line, and uses d as the scale factor when drawing an image, whose
	 * file name is held in text.
	 */
	float x, w, h, d;
	byte type;
	byte style;

	public Item(String text, float x, float width, byte type)
	{
		this.text = text;
		this.x = x;
		this.w = width;
		this.type = type;
	}

	public Item(String text, float x, float width, byte style, byte type)
	{
		this.text = text;
		this.x = x;
		this.w = width;
		this.type = type;
		this.style = style;
	}
	
	public Item(String text, float x, float width, float height, float decr, byte type)
	{
		this.text = text;
		this.x = x;
		this.w = width;
		this.type = type;
		this.h = height;
		this.d = decr;
	}
};
