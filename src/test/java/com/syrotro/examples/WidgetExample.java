package com.syrotro.examples;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.syrotro.R;
import com.syrotro.service.MeasureService;

/**
 * The home-screen widget as a launcher hosts it: the widget is placed, ControlAppWidgetService
 * draws it, and taps on its buttons start, pause, restart and stop a training in MeasureService
 * and cycle the value shown (duration, steps, distance, kcal). After each step it prints the
 * buttons shown and the type icon and writes the widget as target/widget-N.png.
 * Run: mvn -B -ntp test -Dtest=WidgetExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.syrotro")
public class WidgetExample {

	private int step = 0;

	@Test
	public void widget() throws Exception {
		PartHost host = new PartHost();
		host.service(MeasureService.class);
		View widget = host.widget();
		show(widget, "placed");

		tap(host, widget, R.id.appwidget_control_start, "Start");
		host.pass(90000);
		show(widget, "90 s later");
		tap(host, widget, R.id.appwidget_control_data, "the value");
		tap(host, widget, R.id.appwidget_control_pause, "Pause");
		tap(host, widget, R.id.appwidget_control_restart, "Restart");
		tap(host, widget, R.id.appwidget_control_data, "the value");
		tap(host, widget, R.id.appwidget_control_data, "the value");
		tap(host, widget, R.id.appwidget_control_data, "the value");
		tap(host, widget, R.id.appwidget_control_stop, "Stop");
	}

	private void tap(PartHost host, View widget, int id, String what) throws Exception {
		widget.findViewById(id).performClick();
		host.run();
		show(widget, "tap on " + what);
	}

	/** Prints the shown buttons and the type icon and writes the widget as a PNG. */
	private void show(View widget, String when) throws Exception {
		StringBuilder buttons = new StringBuilder();
		ViewGroup root = (ViewGroup) widget;
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
				buttons.append(" [").append(((Button) v).getText()).append("]");
			}
		}
		ImageView type = (ImageView) widget.findViewById(R.id.appwidget_control_training_type_image);
		System.out.println("== widget, " + when + ": buttons" + buttons + ", type icon "
				+ widget.getResources().getResourceEntryName(shadowOf(type.getDrawable()).getCreatedFromResId()));
		widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 480, 60);
		Bitmap bitmap = Bitmap.createBitmap(480, 60, Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(bitmap));
		PartHost.png(bitmap, "widget-" + (++step));
	}
}
