/*
 * Holds one table-of-contents entry: its title, nesting level, number and two flags; ContentView
 * reads the title, level and empty flag.
 */
package ru.melvaza.reader;

class Chapters
{
	String title;
	int level;
	int number;
	boolean empty;
	boolean addname;
	public Chapters(String title, int lev, int num, boolean em, boolean an)
	{
		this.title = title;
		this.level = lev;
		this.number = num;
		this.empty = em;
		this.addname = an;
	}
}
