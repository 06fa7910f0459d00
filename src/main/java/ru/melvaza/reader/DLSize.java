/*
 * Stores a width and height pair, both zero until setSize is called.
 */
package ru.melvaza.reader;

class DLSize
{
	int width;
	int height;
	public DLSize()
	{
		this.width = 0;
		this.height = 0;
	}
	public void setSize(int _widht, int _height)
	{
		width = _widht;
		height = _height;
	}
};
