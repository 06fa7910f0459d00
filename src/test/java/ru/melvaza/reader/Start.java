package ru.melvaza.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: Robolectric is the host that runs the launcher activity and shows its screen,
 * saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Start.SCREEN)
public class Start
{
	/**
	 * 320 dp at hdpi (1.5×) makes the screen 480 pixels wide.
	 */
	static final String SCREEN = "w320dp-h533dp-hdpi";

	/** Starts MainReader as the launcher does, visible, and gives its window the first draw. */
	static MainReader start()
	{
		// visible() attaches the window, so the views get a size before they are drawn.
		MainReader a = Robolectric.buildActivity(MainReader.class).setup().visible().get();
		screen(a.getWindow().getDecorView());
		return a;
	}

	/** Draws the view as the screen does. */
	static Bitmap screen(View v)
	{
		// The view must already be laid out, because createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void run() throws Exception
	{
		// The path is relative to the working directory, and the target folder must exist or the
		// stream fails to open.
		File f = new File("target/screen.png");
		try(FileOutputStream out = new FileOutputStream(f))
		{
			// PNG is lossless, so the quality value of 100 has no effect.
			screen(start().getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + f.getAbsolutePath());
	}
}
