/*
 * Holds one page of the book: range and link fields, a style and alignment code, an optional
 * topic, and the laid-out lines in vData. MainDraw.refreshPage draws the topic and the lines in
 * vData; the constructor does not set vData, so it stays null until it is assigned.
 */
package ru.melvaza.reader;

import java.util.Vector;

class Page
{
	int start, end, block, next;
	
	byte styleText;
	byte algText;
	boolean links;
	Vector<ItemLine> vData;
	String topic;

	public Page(int start, int end, int block, int next, byte styleText, byte algText, 
			boolean links, String topic)
	{
		this.start = start;
		this.end = end;
		this.block = block;
		this.next = next;
		this.styleText = styleText;
		this.algText = algText;
		this.links = links;
		this.topic = topic;
	}
}
