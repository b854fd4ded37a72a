/*
 * Runs for run.millis milliseconds, 5000 unless set, in 100 ms turns. After each turn, the intent
 * the current screen started, if any, becomes the new current activity, so the run ends on the
 * last screen reached.
 */
package com.renmenia.children;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric (README: mvn test -Dtest=StartApp): brings the server replacement
 * up, launches the launcher activity, lets the main looper run and follows each activity the app
 * starts, then prints the screen reached and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.startServer();
		Activity current = AppDriver.launch();
		long end = System.currentTimeMillis() + Long.getLong("run.millis", 5000);
		while (System.currentTimeMillis() < end) {
			// The condition never holds, so each turn spends its whole 100 ms.
			AppDriver.waitUntil(() -> false, 100);
			Intent next = AppDriver.nextStarted();
			if (next != null) {
				current = AppDriver.start(next);
			}
		}
		View root = current.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		AppDriver.texts(root, texts);
		System.out.println("Screen: " + current.getClass().getName());
		System.out.println("Texts: " + texts);
		// The bitmap takes the decor view's laid-out size; a view never laid out has zero size,
		// which createBitmap refuses.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png.getAbsolutePath());
	}
}
