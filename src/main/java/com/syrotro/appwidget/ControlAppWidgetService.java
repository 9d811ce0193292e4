/*
 * Runs the home-screen control widget: its buttons send intents back to this service, which
 * forwards start, pause, stop and restart to the bound measuring service and redraws. onStart
 * reloads settings, starts and binds the measuring service, then runs the intent at once or,
 * before the first connection, defers it to onServiceConnected. The connection and the measuring
 * callback redraw from the active TrainingData through updateView, which wires click intents, sets
 * button visibility from the status and renders the chosen value into a bitmap.
 * executeUpdateRemoteView then pushes it to every widget of the provider. The chosen value kind is
 * the static viewState, saved in GeneralSettings.
 */
package com.syrotro.appwidget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.syrotro.R;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.data.TrainingType;
import com.syrotro.service.IMeasureService;
import com.syrotro.service.IMeasureServiceCallback;
import com.syrotro.service.MeasureService;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.ui.history.HistoryActivity;
import com.syrotro.utils.ComFunc;

/**
 * アプリウィジットのコントロールサービス
 */
public class ControlAppWidgetService extends Service {

	/**
	 * Each button's PendingIntent carries one of these actions, and runCommand compares them to
	 * choose the command.
	 */
	private static final String ACTION_MEASURE_START = "com.syrotro.smarttraining.ACTION_MEASURE_START";
	private static final String ACTION_MEASURE_STOP = "com.syrotro.smarttraining.ACTION_MEASURE_STOP";
	private static final String ACTION_MEASURE_PAUSE = "com.syrotro.smarttraining.ACTION_MEASURE_PAUSE";
	private static final String ACTION_MEASURE_RESTART = "com.syrotro.smarttraining.ACTION_MEASURE_RESTART";
	private static final String ACTION_CHANGE_TRAINING_TYPE = "com.syrotro.smarttraining.ACTION_CHANGE_TRAINING_TYPE";
	private static final String ACTION_SELECT_DATA = "com.syrotro.smarttraining.ACTION_SELECT_DATA";

	/**
	 * Value kinds shown in the data area; ACTION_SELECT_DATA cycles through them in this order and
	 * wraps from VIEW_CALORIES back to VIEW_DURATION.
	 */
	private static final int VIEW_DURATION = 0;
	private static final int VIEW_STEPS = 1;
	private static final int VIEW_DISTANCE = 2;
	private static final int VIEW_CALORIES = 3;

	/**
	 * Fills the whole offscreen area and is used only as the layout params of the AdjustTextView
	 * drawn into the bitmap.
	 */
	private static final ViewGroup.LayoutParams LP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Pixel size of the bitmap the value is drawn into, read from resources in onStart; the float
	 * from getDimension is truncated to int.
	 */
	private int widgetControlDataHeight = 0;	// ウィジェット測定データ高さ
	private int widgetControlDataWidth = 0;		// ウィジェット測定データ幅

	/**
	 * Views changed by the command handlers in runCommand; reassigned on each onStart, whereas the
	 * connection and the callback build fresh RemoteViews of their own.
	 */
	private RemoteViews remoteViews;
	private GeneralSettings settings;

	// 表示データ：0:時間、1:歩数、2:距離、3:カロリー
	private static int viewState = VIEW_DURATION;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so no client can bind here; the service works only through start intents.
		return null;
	}

	/**
	 * bindService is asynchronous. On the first start dietServiceBind is still null here, so the
	 * command is kept and runCommand carries it out in onServiceConnected.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);

    	settings = GeneralSettings.getInstance(ControlAppWidgetService.this);

    	widgetControlDataHeight = (int)ControlAppWidgetService.this.getResources().getDimension(R.dimen.widget_control_data_height);
    	widgetControlDataWidth = (int)ControlAppWidgetService.this.getResources().getDimension(R.dimen.widget_control_data_width);
    	// Reloads the saved value kind on every start, so the static field matches what
    	// ACTION_SELECT_DATA last stored.
    	viewState = settings.getAppWidgetViewState();

        remoteViews = new RemoteViews(ControlAppWidgetService.this.getPackageName(),
        		R.layout.appwidget_control_provider);

    	// サービスの起動
        Intent intentDietService = new Intent(this, MeasureService.class);
        intentDietService.putExtra("MODE", 1);
		startService(intentDietService);
		// Starting as well as binding keeps the measuring service running after this binding ends,
		// until it is stopped; BIND_AUTO_CREATE creates it if absent.
		bindService(intentDietService, dietServiceConnection, Context.BIND_AUTO_CREATE);

		if (dietServiceBind == null) {
			// Only the latest intent is kept: a second start before the connection replaces the
			// first.
			pendingCommand = intent;
			return;
		}
		runCommand(intent);
	}

	private void runCommand(Intent intent) {
		// A null intent, as from a deferred run with nothing pending, or one without an action,
		// changes nothing and pushes no views.
		if ((intent != null) && (intent.getAction() != null)) {
			// Each branch calls the measuring service and sets the buttons for the expected state;
			// updateView below sets them again from the status the service then reports.
			if (ACTION_MEASURE_START.equals(intent.getAction())) {
				if (dietServiceBind != null) {
					try {
						dietServiceBind.startMeasure();
				    	remoteViews.setViewVisibility(R.id.appwidget_control_start, View.GONE);
						remoteViews.setViewVisibility(R.id.appwidget_control_pause, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.appwidget_control_stop, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.appwidget_control_restart, View.GONE);
					} catch (RemoteException e) {
						Log.e("SmartTraining", "", e);
					}
				}
			}

			if (ACTION_MEASURE_STOP.equals(intent.getAction())) {
				if (dietServiceBind != null) {
					try {
						dietServiceBind.stopMeasure();
				    	remoteViews.setViewVisibility(R.id.appwidget_control_start, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.appwidget_control_pause, View.GONE);
						remoteViews.setViewVisibility(R.id.appwidget_control_stop,  View.GONE);
						remoteViews.setViewVisibility(R.id.appwidget_control_restart, View.GONE);
					} catch (RemoteException e) {
						Log.e("SmartTraining", "", e);
					}
				}
			}

			if (ACTION_MEASURE_PAUSE.equals(intent.getAction())) {
				if (dietServiceBind != null) {
					try {
						dietServiceBind.pauseMeasure();
						remoteViews.setViewVisibility(R.id.appwidget_control_start, View.GONE);
						remoteViews.setViewVisibility(R.id.appwidget_control_pause, View.GONE);
						remoteViews.setViewVisibility(R.id.appwidget_control_stop,  View.GONE);
						remoteViews.setViewVisibility(R.id.appwidget_control_restart,  View.VISIBLE);
					} catch (RemoteException e) {
						Log.e("SmartTraining", "", e);
					}
				}
			}

			if (ACTION_MEASURE_RESTART.equals(intent.getAction())) {
				if (dietServiceBind != null) {
					try {
						dietServiceBind.restartMeasure();
						remoteViews.setViewVisibility(R.id.appwidget_control_start, View.GONE);
						remoteViews.setViewVisibility(R.id.appwidget_control_pause, View.VISIBLE);
						remoteViews.setViewVisibility(R.id.appwidget_control_stop,  View.VISIBLE);
						remoteViews.setViewVisibility(R.id.appwidget_control_restart,  View.GONE);
					} catch (RemoteException e) {
						Log.e("SmartTraining", "", e);
					}
				}
			}

			if (ACTION_CHANGE_TRAINING_TYPE.equals(intent.getAction())) {
				if (dietServiceBind != null) {
					try {
						// The training-type icon opens HistoryActivity in a new task, because a
						// service has no task of its own to start an activity in.
						Intent iSelectType = new Intent(this, HistoryActivity.class);
						iSelectType.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(iSelectType);
					} catch (Resources.NotFoundException e) {
						Log.e("SmartTraining", "", e);
					}
				}
			}

			if (ACTION_SELECT_DATA.equals(intent.getAction())) {
				// Works even when unbound. Example: at VIEW_CALORIES (3) the increment gives 4,
				// which wraps to VIEW_DURATION (0); the result is saved so later starts keep it.
				viewState++;
				if (viewState > VIEW_CALORIES) {
					viewState = VIEW_DURATION;
				}
				settings.setAppWidgetViewState(viewState);
			}

			// rData stays null when unbound or when the remote call fails. With no active training
			// an empty TrainingData is drawn, as in onServiceConnected, so the pushed views keep
			// their click handlers.
			TrainingData rData = null;
			try {
				if (dietServiceBind != null) {
					rData = dietServiceBind.getActiveTrainingData();
					if (rData == null) {
						rData = new TrainingData();
					}
				}
			} catch (RemoteException e) {
				Log.e("SmartTraining", "", e);
			}

	        // With rData null, updateView leaves the views as they are, and the field's views are
	        // still pushed.
	        updateView(remoteViews, viewState, rData);
	        executeUpdateRemoteView(remoteViews);
		}
	}


	private IMeasureService dietServiceBind = null;
	private Intent pendingCommand = null;
    private ServiceConnection dietServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

	    	try{
				// Converts the binder into the AIDL interface and registers for updates before the
				// first draw.
				dietServiceBind = IMeasureService.Stub.asInterface(service);
				dietServiceBind.registerCallback(callback);

				// ウィジェットのビュー更新
				TrainingData trainingData = dietServiceBind.getActiveTrainingData();
				if (trainingData == null) {
					trainingData = new TrainingData();
				}

		        RemoteViews remoteViews = new RemoteViews(ControlAppWidgetService.this.getPackageName(),
		        		R.layout.appwidget_control_provider);
				updateView(remoteViews, viewState, trainingData);
				executeUpdateRemoteView(remoteViews);
				// Runs any command deferred in onStart only after the first draw; with none
				// pending, runCommand receives null and does nothing.
				runCommand(pendingCommand);
				pendingCommand = null;
	    	} catch (RemoteException e) {
				Log.e("SmartTraining", "", e);
			}
		}

		/**
		 * サービスとの関連付けが意図せず切断された場合に呼び出されます。
		 */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Afterwards runCommand skips the service commands and draws no data until a new
            // connection is made.
            dietServiceBind = null;
        }
	};


	/**
	 * Receives the measuring service's notifications once registered in onServiceConnected.
	 */
	private IMeasureServiceCallback callback = new IMeasureServiceCallback.Stub() {

		/**
		 * Sensorサービスの情報をUI表示の目的で更新する
		 * @param trainingData  TrainingData
		 */
		@Override
        public void updateTrainingData(TrainingData trainingData) throws RemoteException {

	        // Redraws on each update pushed by the measuring service, using the value kind current
	        // at that moment.
	        RemoteViews remoteViews = new RemoteViews(ControlAppWidgetService.this.getPackageName(),
	        		R.layout.appwidget_control_provider);
			updateView(remoteViews, viewState, trainingData);
			executeUpdateRemoteView(remoteViews);
		};

		// Orientation, satellite, location, target and measure-state callbacks do nothing; the
		// widget redraws only on updateTrainingData and autoStopMeasure.
		@Override
		public void updateOrientation(float rollX, float pitchY, float azimuthZ) {
		}

		@Override
		public void updateSatellites(int numSatellites) {
		}

		@Override
		public void autoStopMeasure() throws RemoteException {
            // ウィジェットのビュー更新
	        RemoteViews remoteViews = new RemoteViews(ControlAppWidgetService.this.getPackageName(),
	        		R.layout.appwidget_control_provider);

			// Fetches the data again from the bound service, because this callback receives none.
			// After the stop no training is active, so an empty one is drawn.
			TrainingData trainingData = dietServiceBind.getActiveTrainingData();
			if (trainingData == null) {
				trainingData = new TrainingData();
			}
			updateView(remoteViews, viewState, trainingData);
	        executeUpdateRemoteView(remoteViews);
		}

		@Override
		public void overtheTarget(int targetType) {
		}

		@Override
		public void updateLocation(LocationData location, boolean useGps) {
		}

		@Override
		public void startMeasure(TrainingData td) throws RemoteException {
		}

		@Override
		public void pauseMeasure(TrainingData td) throws RemoteException {
		}

		@Override
		public void restartMeasure(TrainingData td) throws RemoteException {
		}

		@Override
		public void stopMeasure(TrainingData td) throws RemoteException {
		}

		/**
		 * 目標到達点の値を更新する
		 */
		@Override
		public void updateTargetValue(int targetType, long value) {
		}
	};

	private void updateView(RemoteViews remoteViews, int viewState, TrainingData td) {
		if (td != null) {
			Intent intentStart = new Intent();
			intentStart.setAction(ACTION_MEASURE_START);
			// All six use request code 0 but distinct actions, and PendingIntent matching compares
			// the action, so each button keeps its own intent instead of sharing one.
			PendingIntent pendingIntentForStart = PendingIntent.getService(this, 0, intentStart, 0);
			Intent intentPause = new Intent();
			intentPause.setAction(ACTION_MEASURE_PAUSE);
			PendingIntent pendingIntentForPause = PendingIntent.getService(this, 0, intentPause, 0);
			Intent intentStop = new Intent();
			intentStop.setAction(ACTION_MEASURE_STOP);
			PendingIntent pendingIntentForStop = PendingIntent.getService(this, 0, intentStop, 0);
			Intent intentRestart = new Intent();
			intentRestart.setAction(ACTION_MEASURE_RESTART);
			PendingIntent pendingIntentForRestart = PendingIntent.getService(this, 0, intentRestart, 0);
			Intent intentChangeTrainingType = new Intent();
			intentChangeTrainingType.setAction(ACTION_CHANGE_TRAINING_TYPE);
			PendingIntent pendingIntentForChangeTrainingType = PendingIntent.getService(this, 0, intentChangeTrainingType, 0);
			Intent intentSelectData = new Intent();
			intentSelectData.setAction(ACTION_SELECT_DATA);
			PendingIntent pendingIntentForSelectData = PendingIntent.getService(this, 0, intentSelectData, 0);

			remoteViews.setOnClickPendingIntent(R.id.appwidget_control_start, pendingIntentForStart);
			remoteViews.setOnClickPendingIntent(R.id.appwidget_control_pause, pendingIntentForPause);
			remoteViews.setOnClickPendingIntent(R.id.appwidget_control_stop, pendingIntentForStop);
			remoteViews.setOnClickPendingIntent(R.id.appwidget_control_restart, pendingIntentForRestart);
			remoteViews.setOnClickPendingIntent(R.id.appwidget_control_training_type_image, pendingIntentForChangeTrainingType);
			remoteViews.setOnClickPendingIntent(R.id.appwidget_control_data, pendingIntentForSelectData);

			// 状態：0:停止、1:計測中、2:一時停止
			int status = td.getStatus();
			// Status 0 shows only start, 2 only restart, 1 pause and stop; any other status keeps
			// the visibility already in the views.
			if (status == 0) {
				remoteViews.setViewVisibility(R.id.appwidget_control_start, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.appwidget_control_pause, View.GONE);
				remoteViews.setViewVisibility(R.id.appwidget_control_stop,  View.GONE);
				remoteViews.setViewVisibility(R.id.appwidget_control_restart, View.GONE);
			}
			else if (status == 2) {
				remoteViews.setViewVisibility(R.id.appwidget_control_start, View.GONE);
				remoteViews.setViewVisibility(R.id.appwidget_control_pause, View.GONE);
				remoteViews.setViewVisibility(R.id.appwidget_control_stop,  View.GONE);
				remoteViews.setViewVisibility(R.id.appwidget_control_restart, View.VISIBLE);
			}
			else if (status == 1) {
				remoteViews.setViewVisibility(R.id.appwidget_control_start, View.GONE);
				remoteViews.setViewVisibility(R.id.appwidget_control_pause, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.appwidget_control_stop,  View.VISIBLE);
				remoteViews.setViewVisibility(R.id.appwidget_control_restart, View.GONE);
			}

			//トレーニングタイプアイコン更新
			updateTrainingTypeIcon(remoteViews);

			// データ更新
			String strValue = "";
			if (viewState == VIEW_DURATION) {
				strValue = ComFunc.format(td.getTimeSpan());
			}
			if (viewState == VIEW_STEPS) {
				strValue = td.getCounts() + ControlAppWidgetService.this.getResources().getString(R.string.string_unit_step);
			}
			if (viewState == VIEW_DISTANCE) {
				UnitConverter uc = new UnitConverter(ControlAppWidgetService.this, settings.getUnitSystem());

				// The integer distance is widened to float for the unit converter, which formats
				// it in the unit system taken from settings.
				strValue = uc.getViewDistanceWithFormat((Integer.valueOf(td.getDistance())).floatValue()) + uc.getUnitString(0);
			}
			if (viewState == VIEW_CALORIES) {
				// The cast drops any fraction, so 123.9 kcal is shown as 123 followed by the unit
				// string.
				strValue = (int)td.getCalories() + ControlAppWidgetService.this.getResources().getString(R.string.string_unit_kcal);
			}

	    	// RemoteViews cannot host this custom view, so it is drawn offscreen into a bitmap
	    	// that an ImageView in the widget shows.
	    	AdjustTextView vValue = new AdjustTextView(this);
    		vValue.setText(strValue);
    		vValue.setLayoutParams(LP);

    		// The ARGB_8888 bitmap starts transparent, so only the black, right-aligned text
    		// shows; a 200 px area and a 150 px text width start the text at x 50.
    		Bitmap bmp = Bitmap.createBitmap(widgetControlDataWidth, widgetControlDataHeight, Bitmap.Config.ARGB_8888);
    		Canvas c = new Canvas(bmp);

    		// layout changes the size from zero, which runs AdjustTextView.onSizeChanged to fit
    		// the text size; it must follow setText so the fitting measures the new text.
    		vValue.layout(0, 0, widgetControlDataWidth, widgetControlDataHeight);
    		vValue.draw(c);
    		remoteViews.setImageViewBitmap(R.id.appwidget_control_value, bmp);
		}
	}

	private void executeUpdateRemoteView(RemoteViews remoteViews) {
		// Targets the provider component, so every placed instance of this widget gets the same
		// views.
		ComponentName thisWidget = new ComponentName(this, ControlAppWidgetProvider.class);
		AppWidgetManager mng = AppWidgetManager.getInstance(this);
		mng.updateAppWidget(thisWidget, remoteViews);
	}

	/** トレーニングタイプアイコン更新 */
	private void updateTrainingTypeIcon(RemoteViews remoteViews) {
		int trainingType = settings.getTrainingType();
		// The icon follows the training type in settings, not the TrainingData being drawn.
		int srcId = TrainingType.getTrainingTypeImageId(this, trainingType);

		remoteViews.setImageViewResource(R.id.appwidget_control_training_type_image, srcId);
	}
}
