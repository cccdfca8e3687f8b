package com.meldavik.golftimes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches MainActivity against the stub services with a location fix
 * near the seed courses, waits for today's search, then prints the screen's visible text and saves
 * a screenshot to target/golftimes.png. Not a test: surefire runs it only when named with -Dtest.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first search ends when the result list has rows; before that the screen is still
		// loading.
		waitUntil(() -> {
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});

		View root = activity.getWindow().getDecorView();
		printVisibleText(root);

		// The size comes from the laid-out decor view; native graphics mode lets the drawing
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the file throws.
		try (FileOutputStream out = new FileOutputStream("target/golftimes.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/golftimes.png");
	}

	private static void printVisibleText(View view) {
		// isShown is false when this view or any ancestor is hidden, so the whole subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printVisibleText(group.getChildAt(i));
			}
		}
	}
}
