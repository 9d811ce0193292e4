/*
 * Shows a non-cancelable countdown dialog and, while it runs, averages the magnitude of
 * accelerometer readings to store as a calibration value. The constructor inflates a TextSwitcher
 * layout and starts the countdown, which registers this dialog as a sensor listener and posts a
 * CountdonwTask to the shared handler once per second. Each tick sends a COUNTDOWN message that
 * updates the displayed number. After the last tick a FINISH message makes dismissDialog compute
 * the mean, save it through GeneralSettings, unregister the listener and close. onSensorChanged
 * writes the sample count and sum, and they are read once at the end.
 */
package com.syrotro.ui.preference;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.syrotro.R;
import com.syrotro.settings.GeneralSettings;

import java.util.List;

public class CalibrationProgressDialog extends Dialog implements ViewSwitcher.ViewFactory, SensorEventListener  {
  
  /** Tag. */
  private static final String TAG = CalibrationProgressDialog.class.getSimpleName();
  
  private static final LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    
  /**
   * Id for handler.
   */
  private static final int COUNTDOWN = 0;
  /**
   * FINISH carries no payload; COUNTDOWN carries the Integer to display in msg.obj.
   */
  private static final int FINISH = 1;
  
  /** This instance. */
  private final CalibrationProgressDialog self = this;
  
  private GeneralSettings settings = null;
  private Context context = null;
  
  private static final int COUNT_DOWN_INTERVAL = 1000;
  private TextSwitcher timeText = null;
  private Runnable task = null;
  
  /**
   * Starting count in seconds. With the 1000 ms interval the dialog shows 5, 4, 3, 2, 1 and
   * finishes about five seconds after it is built.
   */
  private int initValue = 5;
  
  /**
   * Incremented on each accelerometer event; sumOfAcc divided by this count is the stored
   * calibration value.
   */
  private int numOfSamples = 0;
  
  private float sumOfAcc = 0;
  
  
  public CalibrationProgressDialog(Context context) {
    super(context);
    this.context = context;
    this.settings = GeneralSettings.getInstance(context);

    // Not cancelable, so the dialog closes only through FINISH, which is also where the sensor
    // listener is unregistered.
    setCancelable(false);
    
    View v = LayoutInflater.from(context).inflate(R.layout.calibration_progress_layout, null);
    timeText = (TextSwitcher)v.findViewById(R.id.time_text);
    // The factory must be set before setText, since the switcher calls makeView to build its child
    // TextViews.
    timeText.setFactory(this);
    
    // Enable animation to text switcher.
    Animation in = AnimationUtils.loadAnimation(context, R.anim.text_switcher_in);
    Animation out = AnimationUtils.loadAnimation(context, R.anim.text_switcher_out);
    
    timeText.setInAnimation(in);
    timeText.setOutAnimation(out);
    
    addContentView(v, FILL);
    
    setTitle(R.string.preference_title_calibration_acc);
    // Started from the constructor, so sampling and the countdown begin as soon as the dialog
    // object is built.
    startCountdown();
  }
  
  
  /**
   * Handler for animation task.
   */
  private Handler handler = new Handler() {
    /**
     * Handle message.
     * @param msg Message.
     */
    public void handleMessage(Message msg) {
      // The handler was created with the dialog, so these view updates run on the looper that was
      // current at construction.
      switch(msg.what) {
      case COUNTDOWN:
        Integer time = (Integer)msg.obj;
        setTextMessage(String.valueOf(time));
        break;
      case FINISH:
        // dismissDialog saves and closes, and no further task is posted after FINISH.
        dismissDialog();
      default:
      }
    }
  };
  
  /**
   * Set string message.
   * @param msg String.
   */
  private void setTextMessage(String msg) {
    timeText.setText(msg);
  }
  
  /**
   * Dialog dismiss.
   */
  private void dismissDialog() {
    
    float meanAcc = 0;
    // Guards against the case where no accelerometer event arrived. The stored value is then 0
    // instead of the NaN that 0f/0 would give.
    if (numOfSamples != 0) {
      meanAcc = sumOfAcc / (float)numOfSamples;
    }
    settings.setCalibrationAcc(meanAcc);
    
    unregisterListeners();
    
    Toast.makeText(context, context.getString(R.string.message_finish_calibration), Toast.LENGTH_SHORT).show();
    
    self.dismiss();
  }
  
  /**
   * Start animation.
   */
  private void startCountdown() {
    registerListeners();
    
    // The task keeps its own counter, starting from the same value that the immediate message
    // below displays.
    task = new CountdonwTask(initValue);
    handler.sendMessage(handler.obtainMessage(COUNTDOWN, Integer.valueOf(initValue)));
    handler.postDelayed(task, COUNT_DOWN_INTERVAL);
  }
  
  /**
   * Count down timer.
   */
  private class CountdonwTask implements Runnable {
    private int time = 0;
    CountdonwTask(int aTime) {
      time = aTime;
    }
    public void run() {
      // Decrements before checking. Starting from 5, the runs display 4, 3, 2, 1, and the fifth
      // run sends FINISH instead of rescheduling.
      time--;
      if(time > 0) {
        handler.sendMessage(handler.obtainMessage(COUNTDOWN, Integer.valueOf(time)));
        handler.postDelayed(this, COUNT_DOWN_INTERVAL);
      } else {
        handler.sendMessage(handler.obtainMessage(FINISH));
      }
    }
  };
    
  /**
   * Create view for TextSwitcher.
   * @return Text view.
   */
  public View makeView() {
    TextView v = new TextView(context);
    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_exlarge));
    v.setGravity(Gravity.CENTER);
    return v;
  }

  /**
   * Register sensor listeners.
   */
  private void registerListeners() {
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    // Removing this listener first prevents a double registration.
    sensorManager.unregisterListener(this);
    
    List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
    
    // Registers every accelerometer in the list at the fastest rate; if there are several, all
    // their events feed the same sum.
    for(int i = 0; i < sensors.size(); i ++ ) {
      if(sensors.get(i).getType() == Sensor. TYPE_ACCELEROMETER) {
        sensorManager.registerListener(this, sensors.get(i), SensorManager.SENSOR_DELAY_FASTEST);
      }
    }
  }
  
  /**
   * Unregister sensor listeners.
   */
  private void unregisterListeners() {
    SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    sensorManager.unregisterListener(this);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // Nothing to do
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // The type check keeps the sum limited to accelerometer events.
    if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      numOfSamples++;
      
      float x = event.values[0];
      float y = event.values[1]; 
      float z = event.values[2];
      
      // Magnitude of the acceleration vector. For example, (0, 0, 9.81) gives 9.81, so a device at
      // rest averages to roughly gravity.
      float acc = (float) Math.sqrt( Math.pow(x,2) + Math.pow(y,2) + Math.pow(z,2) );
      sumOfAcc += acc;
    }

  }
}
