package com.syrotro.examples;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrotro.ui.history.HistoryActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: launches HistoryActivity (the launcher activity) with the real
 * manifest, DietApp, theme and resources, prints the texts on the screen and writes a PNG of the
 * window to target/. Run: mvn -B -ntp test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Host.start();
		Activity activity = Ui.open(HistoryActivity.class);
		show(activity, "start-HistoryActivity");
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("HistoryActivity started " + next.getComponent().getClassName());
		}
	}

	/** Prints the shown texts of the activity's window and writes a PNG of it as target/name.png. */
	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " (title: " + activity.getTitle() + ")");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		PartHost.png(bitmap, name);
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
