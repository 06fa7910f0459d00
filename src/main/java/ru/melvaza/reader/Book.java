/*
 * Loads a book whose parts come from Utils.getData: entry "p" holds a header with the book name,
 * the author and a chapter table, and entries "0", "1", … hold each chapter's text after a 5-byte
 * header. getContent must run first, then loadDataChapter, and only after that gotoPage and the
 * page-turning methods. A chapter is read forward through one stream into the 16384-byte buffer
 * _c_data, one block at a time. countPageNumber calls makePage over and over to split the chapter
 * into Page records (block, start, end, next) and fixes each block's length in dataBlocks.
 * gotoPage later reloads the block a page needs, and fillPage turns its bytes into lines of Items
 * for drawing.
 */
package ru.melvaza.reader;

import android.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Book implements Runnable{
	/**
	 * Set true by run and false by getContent when the header entry is missing.
	 */
	public boolean fIsWorking = false;
	/**
	 * Holds every table entry, including those numbered 255, so its length can exceed
	 * _iCountChapters.
	 */
	public Chapters [] _chaps;
	public int _iCountChapters = 0;
	/**
	 * Text size of each counted chapter, indexed by chapter number; filled by fillFilesSize.
	 */
	public int [] _fileSize; 
	public String _sBookName, _sAuthorName;
	public int _iCurrentPage = 0;
	public OutText outText = new OutText();
	/**
	 * _iCurrentReadByte is the current page's chapter-relative start: the offset of its block plus
	 * page.start.
	 */
	public int _iCurrentReadByte,_iCurrentChapter;
	/**
	 * Sum of _fileSize, the denominator in countProcent.
	 */
	public int _iCountFullBytes;
	public float _fProcent = 0.0f;
	private String sFileChapter = "";
	public String _sChapterName;
	/**
	 * The chapter stream only reads forward, so any move back to an earlier block means reopening
	 * it through gotoTopFile.
	 */
	private InputStream workingIS = null;
	private DataInputStream	workingDIS = null;
	private int iType = 0;
	/**
	 * Number of chapter-header bytes skipped before the text starts.
	 */
	private final byte SKIPBYTECHAPTER = 5;
	/**
	 * A chapter is addressed as up to 256 blocks, each loaded whole into _c_data.
	 */
	private final int COUNTBLOCKS = 256; 
	private final int BLOCKSIZE = 16384;

	/**
	 * _iCurrentBlock is the block gotoPage last loaded; _iFileSize is the text size of the current
	 * chapter.
	 */
	public int _iCurrentBlock,_iFileSize;
	/**
	 * Number of valid bytes now held in _c_data.
	 */
	private int iBlockSize;
	public boolean _fLastBlock;
	/**
	 * Length of each block as fixed during pagination; 0 until set. getOffsetBlock sums these
	 * values.
	 */
	private int [] dataBlocks = new int[COUNTBLOCKS];
	public byte [] _c_data = new byte[BLOCKSIZE];
	/**
	 * Pages of the current chapter in reading order, rebuilt by loadDataChapter.
	 */
	public Vector<Page> _arPages = new Vector<Page>();
	public Book(){
		
	}//Book
	
	/**
	 * With iType 0, the only case handled, it just marks the book as working.
	 */
	public void run() {
		switch (iType) {
		case 0:
			fIsWorking = true;
			break;
		}
	}//run

	/**
	 * Header layout: two ignored bytes, a chapter count byte, then the book name and the author
	 * name, each ended by byte -1, then per entry a level, a number, a flags byte and a title. An
	 * entry numbered 255 gets number 0 and is not counted in _iCountChapters. Flags bit 0 marks an
	 * empty entry and bit 1 asks for the title to be shown; for example flags 3 sets both.
	 */
	public void getContent(){
		InputStream is = Utils.getData("p");

		if (is == null){
			// With no header, _chaps and _fileSize stay unset.
			fIsWorking = false;
		} else {
			DataInputStream di = new DataInputStream(is);
			try {
				int level, number, flags;
				di.readShort();
				_iCountChapters = di.readUnsignedByte();
				_sBookName = getString(di);
				_sAuthorName = getString(di);
				
				_chaps = new Chapters[_iCountChapters];
				for (int i=0;i<_chaps.length;i++){
					level = di.readUnsignedByte();
					number = di.readUnsignedByte();
					if (number == 255){
						number = 0;
						_iCountChapters--;
					}
					flags = di.readUnsignedByte();
					boolean empty, addName;
					empty = ((flags & 1) == 1) ? true : false;
					addName = ((flags & 2) == 2) ? true : false;
					String title = getString(di);
					_chaps[i] = new Chapters(title, level, number, empty, addName);
					title = null;
				}
				di.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					di.close();
				} catch (IOException e1) {
				}
			}
			fillFilesSize();
		}
	}//getContent
	
	/**
	 * For each counted chapter i, opens entry String.valueOf(i), skips its first byte and reads
	 * the next three as a big-endian size. For example, bytes 0x00 0x40 0x10 give
	 * (0*256+64)*256+16 = 16400. A missing entry or a short file leaves the size at 0.
	 */
	private void fillFilesSize() {
		_fileSize = new int[_iCountChapters];
		for (int i=0;i<_iCountChapters;i++){
			_fileSize[i] = 0;
			InputStream is = Utils.getData(String.valueOf(i));
			try {
				if (is != null){
					DataInputStream di = new DataInputStream(is);
					int tmp;
					di.readUnsignedByte();
					for (int j=0;j<3;j++){
						tmp = di.readUnsignedByte();
						_fileSize[i] = _fileSize[i]*256+tmp;
					}
					if (di != null)
						di.close();
					is.close();
				}
			} catch (IOException e) {
				// a short file keeps the size 0
				_fileSize[i] = 0;
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
		// Total bytes across all chapters, used for the progress fraction.
		_iCountFullBytes = 0;
		for (int i=0;i<_iCountChapters;i++){
			_iCountFullBytes += _fileSize[i];
		}
	}

	/**
	 * Collects bytes up to the terminator byte -1, which is not kept, and decodes them with
	 * outText. An immediate -1 gives the decoding of an empty array. If the stream ends first,
	 * readByte throws EOFException to the caller.
	 */
	private String getString(DataInputStream di) throws IOException{
		ByteArrayOutputStream bTmp = new ByteArrayOutputStream(1024);
		byte bRead = di.readByte();
		while (bRead != -1){
			bTmp.write(bRead);
			bRead = di.readByte();
		}
		return outText.getString(bTmp.toByteArray());
	}//getString
	
	/**
	 * A chapter number of _iCountChapters or more is ignored. The order matters: the stream is
	 * opened and the size set, clearData resets the pages and block table, countPageNumber
	 * paginates, and the final gotoTopFile rewinds so that block 0 sits in _c_data, matching
	 * _iCurrentBlock 0 set by clearData.
	 */
	public void loadDataChapter(int chap){
		if (chap<_iCountChapters){
			try{
				_iCurrentChapter = chap;
				sFileChapter = String.valueOf(_iCurrentChapter);
				closeOpen(sFileChapter);
				_iFileSize = _fileSize[_iCurrentChapter];
				gotoTopFile();
				
				clearData();// data clear
				countPageNumber();
				gotoTopFile();
				// The title comes from the table entry chosen by the non-empty-entry mapping in
				// getNameChapter.
				_sChapterName = getNameChapter(_iCurrentChapter);
			} catch (Exception e){
				//TODO show error for developer
				new AlertDialog.Builder(MainReader.instance)
				 .setMessage("loadDataChapter\n"+e.toString())
				 .setPositiveButton("Ok", null)
				 .show();
			}
		}
	}//loadDataChapter
	
	/**
	 * Because the stream reads only forward, loading another block means rewinding to block 0 and
	 * then skipping ahead. fillPage builds the page's lines only on the first visit, since vData
	 * is kept afterwards.
	 */
	public void gotoPage(int pageNum){
		final Page page = _arPages.elementAt(pageNum);
		if(_iCurrentBlock != page.block){
		    gotoTopFile();
		    if (page.block > 0)// gotoTopFile has read block 0
		    	readBlock(page.block);
		    _iCurrentBlock = page.block;
		}
		fillPage(page);
	}//gotoPage
	
	/**
	 * Returns the index of the first page whose chapter-relative start (block offset plus start)
	 * is not before position, and shows it. For example, with dataBlocks[0]=16000 and pages (block
	 * 0, start 0), (block 0, start 900), (block 1, start 0), position 16000 stops at index 2,
	 * because 0+16000 < 16000 is false. If every page starts before position, the last page is
	 * used.
	 */
	public int gotoByte(int position){
		int i = 0;
		boolean  fRun = true;
		int byteBeffore = 0;

		// blockLast starts at 0, so the offset of 0 is already right for the pages of block 0.
		int blockLast = 0;
		while (i<_arPages.size() && fRun){
			if (_arPages.elementAt(i).block != blockLast){
				blockLast = _arPages.elementAt(i).block;
				byteBeffore = getOffsetBlock(blockLast);
			}
			fRun = _arPages.elementAt(i).start + byteBeffore<position ? true : false;
			if (fRun)
				i++;
		}
		if (i>=_arPages.size())
			i = _arPages.size()-1;
		gotoPage(i);
		return i;
	}//gotoByte
	
	/**
	 * A single read may return fewer bytes than the array holds, or -1 at the end of the stream;
	 * an IOException gives 0.
	 */
	private int getBytes(byte [] tmp) {
		int read = 0;
		try {
			read = workingDIS.read(tmp);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return read;
	}//getBytes
	
	/**
	 * Reads up to lenght bytes into a scratch array and copies the bytes actually read to the
	 * front of tmp, returning that count.
	 */
	private int getBytes(byte [] tmp, int lenght) {
		int  i = 0;
		byte [] tmp_read = new byte [lenght];
		try {
			i = workingDIS.read(tmp_read);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(tmp_read, 0, tmp, 0, i);
		return i;	
	}//getBytes
	
	/**
	 * Moves the stream forward by reading into a throwaway array and returns the bytes actually
	 * consumed; a count of zero or less reads nothing.
	 */
	private int skip(int byte_skip) {
		int bytes = 0;
		byte [] c_tmp;
		if (byte_skip>0) {
			c_tmp = new byte[byte_skip];
			bytes = getBytes(c_tmp);
		} else
			bytes = 0;
		return bytes;
	}//skip
	
	/**
	 * Expects the stream to sit just after block 0, as gotoTopFile leaves it. For example, with
	 * block lengths 16000 and 15800, block 2 skips 31800-16000=15800 bytes and then reads
	 * dataBlocks[2] bytes.
	 */
	private void readBlock(int block) {
		 int i = getOffsetBlock(block) - dataBlocks[0];

		 skip(i);
		iBlockSize = dataBlocks[block];
		getBytes(_c_data,iBlockSize);
	}//readBlock
	
	/**
	 * Closes the previous chapter streams, if any, before opening the named entry.
	 */
	private void closeOpen(String name) {
		if (workingDIS!= null)
			try {
				workingDIS.close();
				workingIS.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		workingIS = Utils.getData(name);
		workingDIS = new DataInputStream(workingIS);
	}//closeOpen
	
	/**
	 * Reopens the chapter, skips the 5-byte header and loads block 0. Its length is the recorded
	 * one when pagination has fixed it; otherwise it is the chapter size capped at 16384. For
	 * example, a 5000-byte chapter gives 5000 and a 40000-byte chapter gives 16384.
	 */
	private void gotoTopFile(){
		closeOpen(sFileChapter);
		if (SKIPBYTECHAPTER == skip(SKIPBYTECHAPTER)){
			if (dataBlocks[0]>0)
				iBlockSize = dataBlocks[0];
			else
				iBlockSize = _iFileSize<BLOCKSIZE ? _iFileSize:BLOCKSIZE;
			getBytes(_c_data,iBlockSize);
		}else
			System.out.println("Error read data from file");
	}//gotoTopFile
	
	/**
	 * Offset of a block within the chapter text: the sum of the lengths of all earlier blocks, so
	 * block 0 gives 0.
	 */
	private int getOffsetBlock(int block){
		int out_res = 0;
		for(int i=0;i<block;i++){
			out_res +=dataBlocks[i];
		}
		return out_res;
	}//getOffsetBlock
	
	/**
	 * Used while paginating when scanning runs past the end of the buffer. It ends block at the
	 * current page start, so no page spans two blocks. The unread tail is moved to the front of
	 * _c_data, and the rest is refilled from the stream up to 16384 bytes or the end of the
	 * chapter. For example, with iBlockSize 16384 and block_size 16000, 384 bytes move down and up
	 * to 16000 new bytes follow them.
	 */
	private void saveBlock(int block, int block_size){
		dataBlocks[block] = block_size;
		int i;
		for(i=0;i<iBlockSize-block_size;i++)
		    _c_data[i] = _c_data[i+block_size];
		final int k = iBlockSize - block_size;
		// getOffsetBlock(block) excludes the block itself, so offset plus block_size is where the
		// next block starts in the chapter, and the remainder caps the new buffer length.
		iBlockSize = (_iFileSize - block_size - getOffsetBlock(block))>BLOCKSIZE ? 
				                        BLOCKSIZE : 
				                        _iFileSize - block_size - getOffsetBlock(block);
		// len is the number of fresh bytes needed after the k carried-over bytes.
		int len = iBlockSize - k;
		final byte [] c_temp_data = new byte[len];
		len = getBytes(c_temp_data,len);
		for(i = 0;i<len;i++){
			_c_data[i+k]= c_temp_data[i];
		}
 	}//saveBlock
	
	/**
	 * Bytes that end the current run of text and switch its style; -25 selects bold and -23 italic
	 * in makePage and fillPage.
	 */
	private boolean changeStyle(final byte c){
		return ((c == -25) || (c == -24) || (c == -23) || (c == -22));
	}//changeStyle

	/**
	 * Per makePage, -18 opens a link and -15 opens an image name.
	 */
	private boolean changeExtra(final byte c){//if object
		return ((c == -21) || (c == -18) || (c == -15));
	}//changeExtra

	/**
	 * Alignment bytes are handled before continueParse, so they never end a word.
	 */
	private boolean changeAligning(final byte c){
		return ((c == -12) || (c == -11) || (c == -10) || (c == -9));
	}//changeAligning
	
	// true while the byte is ordinary text or not the awaited terminator
	private boolean continueParse(final byte c, final byte cc){
		// When a terminator is awaited (cc is not -1), every byte except cc counts as content.
		// Otherwise parsing stops at style, object, space (-32), dash (13) or paragraph (-31) bytes.
		return ((c != cc) && (cc != -1)) ||
				(!changeStyle(c) && !changeExtra(c) && (c != -32) && (c != Store.TEXT_CODE_DASH) && (c != -31) && (cc == -1));
	}//continueParse
	
	/**
	 * Calls makePage repeatedly, starting each page where the previous one said the next begins,
	 * until a page reports next -1. Each page must keep the style and alignment in force at its
	 * start, so the values makePage leaves at its end are carried forward and the page's own
	 * values restored. Finally the last page's end becomes the length of its block, which lets
	 * gotoTopFile and readBlock read exactly that block.
	 */
	private void countPageNumber(){
		gotoTopFile();
		int workPoint = 0;
		int workBlock = 0;
		Page page;
		byte workStyle = Store.TEXT_STYLE_NORMAL;
		byte algStyle = Store.TEXT_ALIGNMENT_DEFAULT;
		byte workOldStyle;
		byte oldAlgStyle;
		final boolean fAdd = needAddNameChapter(_iCurrentChapter);
		boolean fStart = true;
		do{
			// The large end value is a placeholder that makePage always overwrites.
			page = new Page(workPoint,10000000,workBlock,-1,workStyle,algStyle,false,"");
			workOldStyle = workStyle;
			oldAlgStyle = algStyle;
			if (fAdd && fStart){
				 // The first chapter's heading also carries the author and book name.
				 page.topic = _iCurrentChapter==0 ? 
						 _sAuthorName +"\n\n"+_sBookName +"\n\n\n"+ getExtraNameChapter(_iCurrentChapter)+"\n\n" :
						 getExtraNameChapter(_iCurrentChapter)+"\n\n";
				fStart = false;
			}
			calculatePage(page);
			workPoint = page.next;
			workBlock = page.block;
			workStyle = page.styleText;
			page.styleText = workOldStyle;
			algStyle = page.algText;
			page.algText = oldAlgStyle;
			//add page to vector
			_arPages.add(page);
		}while(workPoint>=0);
		dataBlocks[_arPages.elementAt(_arPages.size()-1).block]= _arPages.elementAt(_arPages.size()-1).end;
	}//countPageNumber
	
	/**
	 * Maps a chapter number to the table entry that is the chap-th non-empty one, counting from 0.
	 * For example, with entries [empty, A, B], chapter 0 is A and chapter 1 is B. getNameChapter
	 * and getExtraNameChapter use the same loop.
	 */
	private boolean needAddNameChapter(int chap){
		int i=0,j;
		for(j=0;j<_chaps.length;j++){
			if ((i >= chap) &&(_chaps[j].empty == false)){
				break;
			}else{
				if (!_chaps[j].empty)
					i++;
			}
		}
		return _chaps[j].addname;
	}//needAddNameChapter
	
	public String getNameChapter(int chap){
		int i=0,j;
		for(j=0;j<_chaps.length;j++){
			if ((i >= chap) &&(_chaps[j].empty == false)){
				break;
			}else{
				if (!_chaps[j].empty)
					i++;
			}
		}
		return _chaps[j].title;
	}//getNameChapter
	
	/**
	 * Builds the heading from the chosen entry's title, preceded by the titles of the empty
	 * entries directly before it, joined by blank lines. For example, [E1, E2, A] with chapter 0
	 * gives "E1\n\nE2\n\nA".
	 */
	private String getExtraNameChapter(int chap){
		int i=0,j;
		for(j=0;j<_chaps.length;j++){
			if ((i >= chap) &&(_chaps[j].empty == false)){
				break;
			}else{
				if (!_chaps[j].empty)
					i++;
			}
		}
		String s = _chaps[j].title;
		for(j--;j>=0;j--){
			if (_chaps[j].empty == true)
				s = _chaps[j].title + "\n\n"+ s;
			else
				break;
		}
		return s;
		
	}//getExtraNameChapter

	/**
	 * Reloads the chapter in _iCurrentChapter, shows its first page and stores the new position.
	 * Errors are shown in a dialog.
	 */
	public void changeChapter(){
		try{
			loadDataChapter(_iCurrentChapter);
			_iCurrentPage = 0;
			gotoPage(_iCurrentPage);
			int offsetBlock = getOffsetBlock(_arPages.elementAt(_iCurrentPage).block);
			_iCurrentReadByte = _arPages.elementAt(_iCurrentPage).start + offsetBlock;
			MainReader.instance.savePosition();
		} catch (Exception e){
			//TODO show exception for developer
			new AlertDialog.Builder(MainReader.instance)
			 .setMessage("changeChapter\n"+e.toString())
			 .setPositiveButton("Ok", null)
			 .show();
		}
	}//changeChapter
	
	/**
	 * Resetting dataBlocks makes gotoTopFile fall back to the size-based block length until
	 * pagination fixes the lengths again.
	 */
	private void clearData(){
		_iCurrentBlock = 0;
		_arPages.removeAllElements();
		for(int i=0;i<COUNTBLOCKS;i++)
			dataBlocks[i] = 0;
		_fLastBlock = false;
	}//clearData
	
	/**
	 * On the last page it moves to the first page of the next chapter, and does nothing in the
	 * last chapter; otherwise it moves to the next page. In both cases it then updates
	 * _iCurrentReadByte and saves the position.
	 */
	public void showNextPage(){

		if (_iCurrentPage >= _arPages.size()-1){
			if (_iCurrentChapter >= _iCountChapters-1)
				return;
			_iCurrentChapter++;
			loadDataChapter(_iCurrentChapter);
			_iCurrentPage = 0;
		} else {
			_iCurrentPage++;
		}
		gotoPage(_iCurrentPage);
		int offsetBlock = getOffsetBlock(_arPages.elementAt(_iCurrentPage).block);
		_iCurrentReadByte = _arPages.elementAt(_iCurrentPage).start + offsetBlock;
		MainReader.instance.savePosition();
	}//showNextPage
	
	/**
	 * Mirror of showNextPage: from page 0 it loads the previous chapter and lands on that
	 * chapter's last page.
	 */
	public void showPrevPage(){
		if (_iCurrentPage == 0) {
			if (_iCurrentChapter == 0)
				return;
			_iCurrentChapter--;
			loadDataChapter(_iCurrentChapter);
			_iCurrentPage = _arPages.size()-1;
		} else {
			_iCurrentPage--;
		}
		
		gotoPage(_iCurrentPage);
		int offsetBlock = getOffsetBlock(_arPages.elementAt(_iCurrentPage).block);
		_iCurrentReadByte = _arPages.elementAt(_iCurrentPage).start + offsetBlock;
		MainReader.instance.savePosition();
	}//showPrevPage

	private float MIN(float a, float b){
		return a<=b ? a : b;
	}//MIN
	
	/**
	 * Scales the image to fit within the page width minus 10 and the page height minus 14, keeping
	 * its aspect ratio. For example, 800x600 on a 480x800 page gives scale 470/800=0.5875, and the
	 * height 600 fits under 786, so the result is 470x352. An unknown image keeps a default DLSize
	 * and scale 1.
	 */
	private Item saveImageExtra(final String sName){
    	DLSize realSize = Utils.getSize(sName);
    	float scaleUp = 1.0f;
    	
    	if (realSize == null)
    		realSize = new DLSize();
    	else {
    		if (realSize.width>MainReader.instance.mainDraw.iPageWidth-10){
    			scaleUp = (float)(MainReader.instance.mainDraw.iPageWidth-10) / realSize.width; 
    		} 
    		if (realSize.height>MainReader.instance.mainDraw.iPageHeight-14){
    			scaleUp = MIN(scaleUp,(float)(MainReader.instance.mainDraw.iPageHeight-14) / realSize.height);
    		} 
    		realSize.setSize((int)(realSize.width*scaleUp), (int)(realSize.height*scaleUp));
    	}
    	return new Item(sName,0,realSize.width,realSize.height,scaleUp,Store.OBJECT_TYPE_IMAGE);
	}//saveImageExtra
	
	private Item saveObjectExtra(final String sName,final float x,final float w, final byte type){
		return new Item(sName,x,w,type);
	}//saveObjectExtra
	
	private Item saveObjectFormat(final String sText,final float x,final float w, final byte style){
		return new Item(sText,x,w,style,Store.OBJECT_TYPE_FORMATE_TEXT);
	}//saveObjectFormat
	
	private Item saveObjectText(final String sText,final float x,final float w){
		return new Item(sText,x,w,Store.TEXT_STYLE_NORMAL,Store.OBJECT_TYPE_TEXT);
	}//saveObjectText
	
	/**
	 * Normal-style text becomes a plain text Item; any other style becomes a formatted-text Item
	 * carrying that style.
	 */
	private Item saveObject(final String sText,final float x,final float w, final byte style){
		return style == Store.TEXT_STYLE_NORMAL ? saveObjectText(sText,x,w) : saveObjectFormat(sText,x,w,style);
	}//saveObject
	
	/**
	 * Starts a new line at height y and returns it, so callers can keep adding Items to it.
	 */
	private ItemLine saveLine(final float y,Page page, final byte alig){
		ItemLine di = new ItemLine(y,alig);
		page.vData.add(di);
		return di;
	}//saveLine
	 
	/**
	 * Measures a page without building Items. It skips leading blank bytes, then scans from
	 * page.start. At each break byte it measures the text since the line start with widthWord,
	 * wraps back to the word start when the width is exceeded, and adds one line height per line.
	 * It stops when another line would not fit or the chapter ends. It sets next, end, styleText,
	 * algText and links on the page, and moves to the next block through saveBlock when the scan
	 * crosses the end of the buffer.
	 */
	private void makePage(final Page poutPage, final int width,final int height){
		// The height starts at the top margin; the usable width and height leave out the margins
		// on both sides.
		float heightCurPage = MainReader.instance.mainDraw._iMargingIndentation;
		float widthScreen = width - MainReader.instance.mainDraw._iMargingSpacing*2;
		float heightScreen = height-MainReader.instance.mainDraw._iMargingIndentation*2;
		
		float widhtLine = 0.0f;
		if (poutPage.topic != null){//TODO _fHeightLetter
			heightCurPage += outText.getHeight(poutPage.topic, Store.TEXT_STYLE_TOPIC,widthScreen);
		}
		int iCur = poutPage.start; 
		int iStartEmpty = iCur;

		// Offset of the buffer within the chapter; _iFileSize minus it is the text remaining from
		// the buffer start.
		int iBeforeBlocks = getOffsetBlock(poutPage.block);
		boolean fEmpty = true;
		boolean fExtraObj = false;
		byte charchecker = -1;
		byte currentStyle = poutPage.styleText;
		// skip leading blanks and paragraph feeds
		while ((iCur < (_iFileSize-iBeforeBlocks)) && fEmpty){
			// After saveBlock the page start becomes byte 0 of the new buffer, so every index is
			// shifted down by the old start.
			if (iCur >= iBlockSize){
				saveBlock(poutPage.block,poutPage.start);
				iCur -= poutPage.start;
				iStartEmpty -= poutPage.start;
				poutPage.block++;
				iBeforeBlocks = getOffsetBlock(poutPage.block);
				poutPage.start = 0;
			}			
			// -26 and -32 bytes are stepped over, and each -31 moves the page start past itself,
			// so blank paragraphs never open a page.
			if ((_c_data[iCur] == -26) || (_c_data[iCur] == -32))
				iCur++;
			else if (_c_data[iCur] == -31)
				iStartEmpty = ++iCur;	
			else
				fEmpty = false;
		}
		iCur = iStartEmpty;
		poutPage.start = iCur;
		
		int iStartWord = iCur;
		int iStartLine = iCur;
		int iEndWord = iCur;
		int iEndLine = 0;
		int iStartImageName = 0;
		// Keeps going only while one more line, fHeightLetter times the line spacing, still fits
		// under the usable height.
		while ((iCur<(_iFileSize-iBeforeBlocks)) && ((outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing + heightCurPage)<heightScreen)){
			if (iCur >= iBlockSize){
				saveBlock(poutPage.block,poutPage.start);
				iCur -= poutPage.start;
				iStartLine -= poutPage.start;
				iStartWord -= poutPage.start;
				iEndWord -=  poutPage.start;
				iStartImageName -= poutPage.start;
				poutPage.block++;
				iBeforeBlocks = getOffsetBlock(poutPage.block);
				poutPage.start = 0;
			}			
			if (_c_data[iCur] == -13) {// three-byte marker
				iCur += 3;
			}else if (changeAligning(_c_data[iCur])){
				if (_c_data[iCur] == -10){
					poutPage.algText = Store.TEXT_ALIGNMENT_RIGHT;
				}else if (_c_data[iCur] == -12){
					poutPage.algText = Store.TEXT_ALIGNMENT_CENTER;
				}else if ((_c_data[iCur] == -11) || (_c_data[iCur] == -9)) {
					poutPage.algText = Store.TEXT_ALIGNMENT_DEFAULT;
				}
				iCur++;
			} else if (!continueParse(_c_data[iCur],charchecker)){//create possiblity for add changes to style attributes

				// Width of all text from the line start up to, but not including, the break byte.
				float w = outText.widthWord(_c_data,iCur-iStartLine,iStartLine,currentStyle);
				
				
				// If the line fits, it is closed and scanning resumes two bytes later. Otherwise
				// the last word moves to a new line and scanning restarts just after that word's
				// start, so the -31 is reached again on the new line.
				if (_c_data[iCur] == -31){
					if (w + widhtLine < widthScreen){//add line feed to the end of page in fill process
						heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
						widhtLine = 0.0f;
						iStartLine = iCur+1;
						iStartWord = iCur+1;
						iEndLine = iCur;
						iEndWord = iCur+1;
						iCur += 2;
					}else{
						heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
						widhtLine = 0.0f;

						//add word to page in fill function
						iStartLine = iStartWord;
						iEndLine = iEndWord;
						iEndWord = iCur;
						iCur = iStartWord + 1 ;
					}
				}else if ((w + widhtLine < widthScreen) || fExtraObj){
					// A space or dash ends the current word and the next word starts right after
					// it.
					if ((_c_data[iCur] == -32) || (_c_data[iCur] == Store.TEXT_CODE_DASH)) {
						iEndWord = iCur;
						iCur++;
						iStartWord = iCur;
					}else {
						if (_c_data[iCur] == -25)
							currentStyle = Store.TEXT_STYLE_BOLD;
						else if (_c_data[iCur] == -23)
							currentStyle = Store.TEXT_STYLE_ITALIC;
						else
							currentStyle = Store.TEXT_STYLE_NORMAL;
						// A link runs -18 text -17 target -16. While charchecker holds the awaited
						// terminator, continueParse treats every other byte as content.
						if (_c_data[iCur] == -18){
							fExtraObj = true;
							charchecker = -17;
						}else if (_c_data[iCur] == -17){
							charchecker = -16;
							poutPage.links = true;
						}else if (_c_data[iCur] == -16){
							fExtraObj = false;
							charchecker = -1;
							w = 0.0f;
						}

						
						// The image name runs from after -15 up to -14. Text still pending on the
						// line is closed first, as at a paragraph byte.
						if (_c_data[iCur] == -15){
							fExtraObj = true;
							iStartImageName = iCur+1;
							charchecker = -14;

							if(w>0){//add word to page in fill process
								if (w + widhtLine < widthScreen){//add line feed to the end of page in fill process
									heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
									widhtLine = 0.0f;
									iEndWord = iCur+1;
									iCur += 2;
								}else{
									heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
									widhtLine = 0.0f;
									iEndWord = iCur;
									iCur = iStartWord + 1 ;
								}
							}
						}else if (_c_data[iCur] == -14){
							fExtraObj = false;
							System.out.println("name image:["+outText.getString(_c_data,iCur-iStartImageName,iStartImageName)+"]");
							float sizeHieght =  getSizeImg(outText.getString(_c_data,iCur-iStartImageName,iStartImageName)).height;
							charchecker = -1;
							// The image fits if its height plus 4 fits in the space left, or if
							// its -15 marker is the page's first byte, so a very tall image still
							// gets a page of its own.
							if ((heightCurPage+sizeHieght+4 < heightScreen) || (poutPage.start == iStartImageName-1)){
								heightCurPage += 4+sizeHieght;						
								iEndWord = iCur;
							}else{
								// image does not fit: move it to the next page
								heightCurPage = heightScreen;
								// With iCur at the byte before -15, line start is set to the -15
								// marker below, so the next page begins with the image; the full
								// height ends the loop.
								iCur = iStartImageName -2;
								iEndWord = iCur;
							}
							w = 0.0f;
						}
						// After a break byte, the line and word starts move past it; a space or
						// dash right after it is stepped over as well.
						widhtLine += w;
						iStartLine = iCur+1;
						iStartWord = iCur+1;
						iEndLine = iEndWord;
						iEndWord = iCur+1;
						// the next byte may be past the buffer; the loop reads it after the next block
						if ((iCur+1 < iBlockSize) && ((_c_data[iCur+1] == -32) || (_c_data[iCur+1] == Store.TEXT_CODE_DASH))) { 
							iCur += 2;
						}else{
							iCur++; 
						}
					}
				}else {
					// Line overflow: the line ends at the last word end, and a dash ending that
					// word stays on the line.
					heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
					if (_c_data[iEndWord] == Store.TEXT_CODE_DASH)
						iEndLine = iEndWord+1;
					else iEndLine = iEndWord;
					// a word right after a span goes on to the next line; only a word wider than
					// a whole line is dropped
					if ((iStartLine>=iStartWord) && (widhtLine == 0.0f)) {
						iStartLine = iCur+1;
						iEndWord = iCur + 1 ;	
						iCur = iCur + 1;
					}else {
						iStartLine = iStartWord;
						iEndWord = iCur;
						iCur = iStartWord + 1 ;
					}
					widhtLine = 0.0f;
				}
			}else iCur++;
		}
		// If the scan stopped inside an image name, the page ends before the image and the next
		// page starts at its -15 marker.
		if (fExtraObj && (charchecker == -14)){
			iStartLine = iStartImageName - 1;
			iEndLine = iStartImageName - 2;
		}
		// When the chapter text is used up, next is -1, which ends countPageNumber, and the page
		// ends at the last word end.
		poutPage.next = (iCur < (_iFileSize-iBeforeBlocks) )? iStartLine : -1;
		poutPage.end = (iCur < (_iFileSize-iBeforeBlocks) )? iEndLine : iEndWord;
		poutPage.styleText = currentStyle;
		
	}//makePage
	
	/**
	 * Replays the scan of makePage over the bytes from page.start to page.end, but emits text,
	 * link and image Items into ItemLines placed at running heights. It relies on _c_data holding
	 * the page's block, which gotoPage ensures. The Items are built once, while vData is still
	 * null.
	 */
	private void fillPage(final Page poutPage,
			final int width,
			final int height){
		float heightCurPage = MainReader.instance.mainDraw._iMargingIndentation;
		float widthScreen = width - MainReader.instance.mainDraw._iMargingSpacing*2;
		float widhtLine = 0.0f;
		ItemLine di = null;
		Item diExtra = null;

		if (poutPage.vData == null){
			if (poutPage.topic != null){//TODO _fHeightLetter
				heightCurPage += outText.getHeight(poutPage.topic, Store.TEXT_STYLE_TOPIC,widthScreen);
			}
			poutPage.vData = new Vector<ItemLine>();
			// The first line sits below the topic heading when the page has one.
			di = new ItemLine(heightCurPage,poutPage.algText);
			poutPage.vData.add(di);
			int iCur = poutPage.start;
			byte lineAlig = poutPage.algText;
			// -10 and -12 change both the current and the following lines; -11 and -9 change only
			// the lines after the current one.
			byte lineNextAlig = poutPage.algText;
			boolean fExtraObj = false;
			byte charchecker = -1;
			byte currentStyle = poutPage.styleText;
			int iStartWord = iCur;
			int iStartLine = iCur;
			int iEndWord = iCur;
			int iStartImageName = 0;
			float w = 0.0f;
			System.out.println("Data len:"+_c_data.length+" iCur: "+iCur+" page.end:"+poutPage.end);
			while (iCur<=poutPage.end){
				if ((_c_data[iCur] == -13)) {// three-byte marker
					iCur += 3;
				}else if (changeAligning(_c_data[iCur])){
					if (_c_data[iCur] == -10){
						lineAlig = Store.TEXT_ALIGNMENT_RIGHT;
						lineNextAlig = Store.TEXT_ALIGNMENT_RIGHT;
					}else if (_c_data[iCur] == -12){
						lineAlig = Store.TEXT_ALIGNMENT_CENTER;
						lineNextAlig = Store.TEXT_ALIGNMENT_CENTER;
					}else if ((_c_data[iCur] == -11) || (_c_data[iCur] == -9)) {
						lineNextAlig = Store.TEXT_ALIGNMENT_DEFAULT;
					}
					iCur++;
				} else if (!continueParse(_c_data[iCur],charchecker)){//create possiblity for add changes to style attributes

					w = outText.widthWord(_c_data,iCur-iStartLine,iStartLine,currentStyle);
						
					// Same decision as in makePage: emit the line with its text and open a new
					// line, or emit up to the last word end and rescan the wrapped word.
					if (_c_data[iCur] == -31){//pararaph feed type 1
						if (w + widhtLine < widthScreen){//add line feed to the end of page in fill process
							heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
							di.data.add(saveObject(outText.getString(_c_data,iCur-iStartLine,iStartLine),
												   MainReader.instance.mainDraw._iMargingSpacing+widhtLine,
												   w,
												   currentStyle));
							di.align = lineAlig;
							di = saveLine(heightCurPage, poutPage, lineAlig);
							widhtLine = 0.0f;
							iStartLine = iCur+1;
							iStartWord = iCur+1;
							iEndWord = iCur+1;
							iCur += 2;
							lineAlig = lineNextAlig;
						}else{
							heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
							di.data.add(saveObject(outText.getString(_c_data,iEndWord-iStartLine,iStartLine),
												   MainReader.instance.mainDraw._iMargingSpacing+widhtLine,
												   outText.widthWord(_c_data,iEndWord-iStartLine,iStartLine,currentStyle),
												   currentStyle));
							di.align = lineAlig;
							di = saveLine(heightCurPage, poutPage, lineAlig);
							widhtLine = 0.0f;
							iStartLine = iStartWord;
							iEndWord = iCur;
							iCur = iStartWord + 1 ;
							lineAlig = lineNextAlig;
						}
					}else if ((w + widhtLine < widthScreen) || fExtraObj){
						if ((_c_data[iCur] == -32) || (_c_data[iCur] == Store.TEXT_CODE_DASH)) {
							iEndWord = iCur;
							iCur++;
							iStartWord = iCur;
						}else {
							// Link text is not emitted as plain text; it goes into the link Item
							// instead.
							if (!fExtraObj){
								di.data.add(saveObject(outText.getString(_c_data,iCur-iStartLine,iStartLine),
										MainReader.instance.mainDraw._iMargingSpacing+widhtLine,
										w,
										currentStyle));
							}
							
							if (_c_data[iCur] == -25)
								currentStyle = Store.TEXT_STYLE_BOLD;
							else if (_c_data[iCur] == -23)
								currentStyle = Store.TEXT_STYLE_ITALIC;
							else
								currentStyle = Store.TEXT_STYLE_NORMAL;

							if (_c_data[iCur] == -18){
								fExtraObj = true;
								charchecker = -17;
							}else if (_c_data[iCur] == -17){
								// The display text between -18 and -17 becomes the link Item; the
								// text up to -16 is stored in its extra field below.
								diExtra = saveObjectExtra(outText.getString(_c_data,iCur-iStartLine,iStartLine),MainReader.instance.mainDraw._iMargingSpacing+widhtLine,w,Store.OBJECT_TYPE_LINK_TEXT);
								charchecker = -16;
								poutPage.links = true;
							}else if (_c_data[iCur] == -16){
								diExtra.extra = outText.getString(_c_data,iCur-iStartLine,iStartLine);
								di.data.add(diExtra);
								fExtraObj = false;
								charchecker = -1;
								w = 0.0f;
							}							
							
							if (_c_data[iCur] == -15){
								fExtraObj = true;
								iStartImageName = iCur+1;
								charchecker = -14;

								if(w>0){//add word to page in fill process
									if (w + widhtLine < widthScreen){//add line feed to the end of page in fill process
										heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
										di.data.add(saveObject(outText.getString(_c_data,iCur-iStartLine,iStartLine),
															   MainReader.instance.mainDraw._iMargingSpacing+widhtLine,
															   w,
															   currentStyle));
										di.align = lineAlig;
										di = saveLine(heightCurPage, poutPage, lineAlig);
										widhtLine = 0.0f;
										iCur += 2;
										lineAlig = lineNextAlig;
									}else{
										heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
										di.data.add(saveObject(outText.getString(_c_data,iEndWord-iStartLine,iStartLine),
												   MainReader.instance.mainDraw._iMargingSpacing+widhtLine,
												   outText.widthWord(_c_data,iEndWord-iStartLine,iStartLine,currentStyle),
												   currentStyle));
										di.align = lineAlig;
										di = saveLine(heightCurPage, poutPage, lineAlig);
										widhtLine = 0.0f;
										iCur = iStartWord + 1 ;
										lineAlig = lineNextAlig;
									}
								}
							}else if (_c_data[iCur] == -14){
								fExtraObj = false;
								// The height comes from getSizeImg, which uses the same scaling as
								// makePage, so both passes agree on where the page breaks.
								float sizeHeight =  getSizeImg(outText.getString(_c_data,iCur-iStartImageName,iStartImageName)).height;
								System.out.println("fill:["+outText.getString(_c_data,iCur-iStartImageName,iStartImageName)+ "] h:" +sizeHeight);
								di.data.add(saveImageExtra(outText.getString(_c_data,iCur-iStartImageName,iStartImageName)));
								charchecker = -1;
								heightCurPage += 4+sizeHeight;						
								w = 0.0f;
								widhtLine = 0.0f;

								{
									// Text after an image always starts on a new line below it.
									di = saveLine(heightCurPage, poutPage, lineAlig);
								}

							}							
							widhtLine += w;
							iStartLine = iCur+1;
							iStartWord = iCur+1;
							iEndWord = iCur+1;
							if ((_c_data[iCur+1] == -32) || (_c_data[iCur+1] == Store.TEXT_CODE_DASH)) { 
								iCur += 2;
							}else{
								iCur++; 
							}
						}
					}else {
						// Overflow: emits the line up to the last word end, keeping a trailing
						// dash, and then handles the wrapped word as makePage does.
						heightCurPage += outText.fHeightLetter*MainReader.instance.mainDraw._fLineSpacing;
						int iEndLine = _c_data[iEndWord] == Store.TEXT_CODE_DASH ? 
								iEndWord+1:
								iEndWord;
						di.data.add(saveObject(outText.getString(_c_data,iEndLine-iStartLine,iStartLine),
								   MainReader.instance.mainDraw._iMargingSpacing+widhtLine,
								   outText.widthWord(_c_data,iEndLine-iStartLine,iStartLine,currentStyle),
								   currentStyle));
						di.align = lineAlig;
						di = saveLine(heightCurPage, poutPage, lineAlig);
						if ((iStartLine>=iStartWord) && (widhtLine == 0.0f)) {
							iStartLine = iCur + 1;
							iEndWord = iStartLine;
							iCur++;
						}else {
							iStartLine = iStartWord;
							iEndWord = iCur;
							iCur = iStartWord + 1 ;
						}
						widhtLine = 0.0f;
						lineAlig = lineNextAlig;
					}
				}else iCur++;
			}
			// Text left after the last break byte, up to page.end, goes on the last line with the
			// most recently measured width.
			if (iStartLine<poutPage.end) {
				di.data.add(saveObject(outText.getString(_c_data,poutPage.end-iStartLine,iStartLine),
						MainReader.instance.mainDraw._iMargingSpacing+widhtLine,
						w,
						currentStyle));
			}
		}
	}//fillPage

	/**
	 * Lays the page out for the current page width and height of the drawing view.
	 */
	private void fillPage(final Page page){
		fillPage(page, MainReader.instance.mainDraw.iPageWidth, MainReader.instance.mainDraw.iPageHeight);
	}
	
	private void calculatePage(final Page page){
		makePage(page, MainReader.instance.mainDraw.iPageWidth, MainReader.instance.mainDraw.iPageHeight);
	}//calculatePage

	/**
	 * Same fitting rule as saveImageExtra, but returns only the scaled size; makePage and fillPage
	 * use its height to reserve space.
	 */
	private DLSize getSizeImg(final String sName){
    	DLSize realSize = Utils.getSize(sName);
    	if (realSize == null)
    		realSize = new DLSize();
    	else {
        	float scaleUp = 1.0f;
    		if (realSize.width>MainReader.instance.mainDraw.iPageWidth-10){
    			scaleUp = (float)(MainReader.instance.mainDraw.iPageWidth-10) / realSize.width; 
    		} 
    		if (realSize.height>MainReader.instance.mainDraw.iPageHeight-14){
    			scaleUp = MIN(scaleUp,(float)(MainReader.instance.mainDraw.iPageHeight-14) / realSize.height);
    		} 
    		realSize.setSize((int)(realSize.width*scaleUp), (int)(realSize.height*scaleUp));
    	}
    	return realSize;
	}
	
	/**
	 * Reports 1.0 on the last page of the last chapter. Otherwise it divides the bytes of all
	 * earlier chapters plus the current read offset by the book total. For example, with sizes
	 * 1000 and 3000, chapter 1 and read byte 1500, it gives (1000+1500)/4000 = 0.625.
	 */
	public void countProcent(){
		if ((_iCurrentChapter == _iCountChapters-1) && (_iCurrentPage == _arPages.size()-1))
			_fProcent = 1.0f; //100%
		else {
			int i=0;
			for (int j=0;j<_iCurrentChapter;j++)
				i += _fileSize[j];
			_fProcent = (float)(i+_iCurrentReadByte)/_iCountFullBytes;
		}
	}
	
}//Book
