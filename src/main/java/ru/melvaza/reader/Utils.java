/*
 * Reads image assets stored under the "book/" folder. Callers can get a decoded bitmap, a raw
 * stream, or the image size. getSize tries to read the size straight from a PNG or JPEG header. If
 * that cannot be done, it decodes the whole bitmap and measures it.
 */
package ru.melvaza.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
	public static Bitmap getBitmap(String sName) {
		// Returns null if the asset cannot be opened, after printing the stack trace.
		Bitmap b = null;
		try {
			InputStream is = MainReader.instance.getAssets().open("book/" + sName);
			b = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return b;
	}

	// Получение данных ресурса в потоке байтов	
	public static InputStream getData(String sName) {
		// Returns null without any message if the asset cannot be opened.
		InputStream is = null;
		try {
			is = MainReader.instance.getAssets().open("book/" + sName);
		} catch (IOException e) {

		}

		return is;
	}

	// Получаем расширение файла
	private static String getExt(String sName) {
		int iPoz;
		String sRet;
		// "a.b.png" gives "png"; a name with no dot gives null.
		iPoz = sName.lastIndexOf('.');
		if (iPoz == -1)
			sRet = null;
		else
			sRet = sName.substring(iPoz + 1); // Берем расширение файлы без DOT

		return sRet;
	}

	/**
	 * Returns null for a name with no extension; otherwise returns the width and height.
	 */
	public static DLSize getSize(String sName) {
		DLSize szRet = new DLSize();
		int iWidth = 0, iHeigth = 0;
		boolean bNeedLoad = true; // По умолчанию требуется загрузка
		String sEx = getExt(sName);

		if (sEx == null) {
			szRet = null;
		} else {
			if (sEx.equalsIgnoreCase("PNG") || sEx.equalsIgnoreCase("JPG")
					|| sEx.equalsIgnoreCase("JPEG")) {
				InputStream is = getData(sName);
				DataInputStream di = new DataInputStream(is);
				try {
					if (sEx.equalsIgnoreCase("PNG")) {
						// ищем блок IHDR, за ним идут ширина и высота
						int h1 = di.readShort();
						int h2 = di.readShort();
						// Scans two shorts at a time, sliding forward by one short, until the pair
						// matches the block tag; width and height follow as big-endian ints.
						while (h1 != 18760 || h2 != 17490) {
							h1 = h2;
							h2 = di.readShort();
						}
						bNeedLoad = false;
						iWidth = di.readInt();
						iHeigth = di.readInt();

					} else {
						// ищем маркер SOF0 (FF C0 00 11 08), за ним идут высота и ширина
						byte[] h = new byte[5];
						int i;
						for (i = 0; i < 5; i++) {
							h[i] = di.readByte();
						}
						// Bytes are signed, so FF is read as -1 and C0 as -64; the five-byte
						// window slides forward one byte at a time.
						while (h[0] != -1 || h[1] != -64 || h[2] != 0
								|| h[3] != 0x11 || h[4] != 0x08) {
							for (i = 0; i < 4; i++) {
								h[i] = h[i + 1];
							}
							h[4] = di.readByte();
						}

						bNeedLoad = false;
						// After this marker the header stores height first, then width.
						iHeigth = di.readShort();
						iWidth = di.readShort();

					}
					di.close();
					is.close();

				} catch (EOFException e) {
					try {
						di.close();
						is.close();
					} catch (IOException e1) {

					}
				} catch (IOException e) {

				}
			}
			// This path also covers every extension other than PNG, JPG and JPEG.
			if (bNeedLoad) {

				// размеры не прочитаны из заголовка - открываем как битмап и читаем размеры
				Bitmap bitmap = getBitmap(sName);
				iWidth = bitmap.getWidth();
				iHeigth = bitmap.getHeight();
			}
			szRet.height = iHeigth;
			szRet.width = iWidth;
		}
		return szRet;
	}
}
