/*
 * Holds one laid-out line of a page: its baseline y, its alignment code and the items placed on
 * it, in order.
 */
package ru.melvaza.reader;

import java.util.Vector;

class ItemLine
{
	float y;
	byte align;
	Vector<Item> data;
	public ItemLine(float y, byte alignment)
	{
		this.y = y;
		this.align = alignment;
		data = new Vector<Item>();
	}
};
