package com.syrotro.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * アプリウィジットのプロバイダ<br>
 * The launcher calls this; the drawing is done by ControlAppWidgetService, which pushes its views
 * to every instance of this provider.
 */
public class ControlAppWidgetProvider extends AppWidgetProvider {

	/**
	 * ACTION_APPWIDGET_UPDATE is none of the service's six button actions, so the service starts
	 * and binds the measure service, then only refreshes the widget.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		Intent intent = new Intent(context, ControlAppWidgetService.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		context.startService(intent);
	}
}
