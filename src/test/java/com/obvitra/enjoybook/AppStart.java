/*
 * Drives one full launch the way a launcher would: it finds the launcher activity through the
 * package manager instead of naming a class, runs it through setup, then drains the main looper so
 * posted work settles. It then reads the list's laid-out rows and renders the decor view to a
 * bitmap. Nothing is asserted; the output is only for a person to inspect.
 */
package com.obvitra.enjoybook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity on a device with
 * mounted external storage. Prints the rows shown and writes the window to target/start.png.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Set before launch so that any storage check made during startup sees mounted media.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no launcher activity is declared, and the
		// next line would then throw.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs messages posted while the activity was created and resumed, so the rows are in
		// place before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		ListView list = (ListView) root.findViewById(com.obvitra.enjoybook.mingzhu.R.id.articlelist);
		// getChildCount counts only rows actually laid out, not the adapter's full count.
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("row " + i + ": "
					+ ((TextView) list.getChildAt(i).findViewById(com.obvitra.enjoybook.mingzhu.R.id.authortitle)).getText());

		// The decor view only has a size after the layout done in setup; a zero width or height
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window written to " + png.getAbsolutePath());
	}
}
