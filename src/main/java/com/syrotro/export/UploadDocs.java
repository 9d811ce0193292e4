/*
 * Uploads a training record to Google Docs as a series of CSV documents, each holding the summary
 * plus up to 240 location rows. upload loads the locations and starts a non-blocking login. Each
 * onLogined builds the next chunk from the shared start index and posts it from UploadTask under
 * the base name plus a numeric suffix. After a successful post, onPostExecute logs in again while
 * locations remain, which brings onLogined back for the next chunk. The result toast and the
 * clearing of notification 2 happen only when no further chunk starts.
 */
package com.syrotro.export;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.TrainingData;
import com.syrotro.data.TrainingType;
import com.syrotro.utils.ComFunc;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadDocs extends UploadGoogleBase
implements UploadGoogleBase.LoginFinishListener {
	/**
	 * Rows per document. Both the chunk size in makeSendData and the advance in UploadTask use it.
	 */
	private static final int MAX_LOC_SEND_NUM = 240;
	private static final String URL_UPLOAD = "https://docs.google.com/feeds/default/private/full";

	private static final String output_training_type	= "training type";
	private static final String output_start_time		= "start time";
	private static final String output_end_time			= "end time";
	private static final String output_duration			= "duration";
	private static final String output_start_place		= "start place";
	private static final String output_end_place		= "end place";
	private static final String output_step_count		= "step count";
	private static final String output_distance			= "distance(m)";
	private static final String output_calories			= "calories(kcal)";
	private static final String output_weight			= "weight(kg)";
	private static final String output_time_stamp		= "time stamp";
	private static final String output_latitude			= "latitude";
	private static final String output_longitude		= "longitude";
	private static final String output_altitude			= "altitude(m)";
	private static final String output_speed			= "speed(km/h)";
	private static final String output_heartrate		= "heartrate(bpm)";
	private static final String output_cadence			= "cadence(rpm)";

	/**
	 * start is the index of the first location in the next chunk, and filePostFix is the suffix of
	 * the next document name. Both advance only after a successful post.
	 */
	private int start = 0;
	private int filePostFix = 0; 

	public UploadDocs(Context context) {
		super(context);
		service = "writely";
		UPLOAD_SERVICE = "Google Docs : ";
	}

	public void upload(TrainingData trainingData){
		this.trainingData = trainingData;

		// Locations must be loaded before login because makeSendData and onPostExecute read
		// getLocations.
		this.trainingData.loadLocationDataFromDb(context);

		this.setOnLoginFinishListener(this);
		clientLoginNonBlocking(email, passwd, service);
	}

	@Override
	public void onLogined(String token, String service) {
		// make send data
		String fileName = makeFileName(trainingData);
		// Uses the current start, so each login completion produces the chunk after the last
		// successful one.
		String sendData = makeSendData(trainingData, start);

		UploadTask ulTask = new UploadTask(token, fileName);
		ulTask.execute(sendData);

		Toast.makeText(context,
				context.getResources().getString(R.string.upload_processing_upload),
				Toast.LENGTH_LONG).show();

		setUploadNotify(
				2, context.getString(R.string.upload_processing_upload));
	}

	/**
	 * The base name is the app name followed by the start time in SDF3 format. UploadTask appends
	 * a dash and the suffix.
	 */
	protected String makeFileName(TrainingData trainingData) {
		return context.getResources().getString(R.string.no_i18n_app_name) + 
				CommonDefine.SDF3.format(trainingData.getStartTime());
	}

	private String makeSendData(TrainingData trainingData, int start) {
		int num = MAX_LOC_SEND_NUM;
		// num is the row count for this chunk. With 500 locations, starts 0, 240 and 480 give 240,
		// 240 and 20 rows. With no locations, num is 0 and only the headers and summary are sent.
		int last = trainingData.getLocations().size() - start;
		if(last < MAX_LOC_SEND_NUM) num = last;

		// summary
		String data = ""; 
		data += output_training_type + ",";
		data += output_start_time + ",";	
		data += output_end_time + ",";
		data += output_duration + ",";
		data += output_start_place + ",";
		data += output_end_place + ",";		
		data += output_step_count + ",";
		data += output_distance + ",";
		data += output_calories + ",";
		data += output_weight + "\n";

		// Of the summary values, only the two place fields pass through csvField. The others are
		// written as produced.
		data += TrainingType.getTrainingTypeHeader(context, trainingData.getTrainingType()) + ",";
		data += CommonDefine.SDF3.format(trainingData.getStartTime()) + ",";
		data += CommonDefine.SDF3.format(trainingData.getEndTime()) + ",";
		data += ComFunc.format(trainingData.getTimeSpan())+ ",";
		data += csvField(trainingData.getStartPlace()) + ",";
		data += csvField(trainingData.getEndPlace()) + ",";
		data += trainingData.getCounts() + ",";
		data += trainingData.getDistance() + ",";
		data += trainingData.getCalories() + ",";
		data += "" + trainingData.getWeight() + "\n";

		// location
		data += "\n";
		ArrayList<LocationData> locs = trainingData.getLocations();
		data += "No" + ",";
		data += output_time_stamp + ",";
		data += output_latitude + ",";
		data += output_longitude + ",";
		data += output_altitude + ",";
		data += output_distance + ",";
		data += output_speed + ",";
		data += output_heartrate + ",";
		data += output_cadence + "\n";
		for(int i = start; i < start + num; i++){
			LocationData locData = locs.get(i);
			// Row numbers are 1-based and continue across documents, so the second chunk starts at
			// 241.
			data += (i+1) + ",";
			data += CommonDefine.SDF1.format(new Date(locData.getTimeStamp())) + ",";
			data += locData.getLatitude() + ",";
			data += locData.getLongitude() + ",";
			data += locData.getAltitude() + ",";
			data += locData.getDistance() + ",";
			data += uc.convertMPSToKMPH(locData.getSpeed()) + ",";
			data += locData.getHeartrate() + ",";
			data += locData.getCadence() + "\n";
		}

		return data;
	}

	/**
	 * Returns the text unchanged unless it contains a comma, quote, CR or LF. Otherwise it wraps
	 * the text in quotes and doubles inner quotes, so a,"b becomes "a,""b". A null value becomes
	 * the text null.
	 */
	private static String csvField(Object value) {
		String s = String.valueOf(value);
		if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0) {
			return s;
		}
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}

	@SuppressWarnings("rawtypes")
	private class UploadTask extends AsyncTask<String, Integer, Integer>{
		private static final int MAX_RETRY = 2;
		private String token;
		private String fileName = "";

		public UploadTask(String token, String fileName){
			this.token = token;
			this.fileName = fileName;
		}

		@Override
		protected Integer doInBackground(String... params) {
			Integer ret = 2;

			String sendData = params[0];
			// At most two attempts. A returned code of 0 or 2 ends the loop, while an exception
			// refreshes the token and waits two seconds first.
			for(int i = 0; i < MAX_RETRY; i++){
				try {
					ret = uploadData(token, fileName + "-" + filePostFix, sendData);
					// Only a success advances start and the suffix, so a failed chunk keeps its
					// place and its name.
					if(ret.intValue() == 0){
						start += MAX_LOC_SEND_NUM;
						filePostFix++;
					}
					break;
				} catch (Exception e) {
					Log.e("SmartTraining", "", e);
					refreshToken(token);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						Log.e("SmartTraining", "", e);
					}
				}
			}
			return ret;

		}

		@SuppressWarnings("deprecation")
		private int uploadData(String token, String fileName, String data) {
			HttpClient client = new DefaultHttpClient();
			try {

				HttpPost postMethod = new HttpPost();
				postMethod.setURI(new URI(com.syrotro.common.utils.ServerAddress.of(URL_UPLOAD)));
				postMethod.addHeader("GData-Version", "3.0");
				postMethod.addHeader("Authorization", "GoogleLogin auth=" + token);
				postMethod.addHeader("Content-Type", "text/csv");
				// The Slug header names the document, for example the base name followed by -0 for
				// the first chunk.
				postMethod.addHeader("Slug", fileName);

				HttpEntity entity = new StringEntity(data, "UTF-8");
				postMethod.setEntity(entity);

				HttpResponse response = client.execute(postMethod);
				// Only 201 counts as success. Any other status, or an exception caught below,
				// yields 2.
				if(response.getStatusLine().getStatusCode() == 201){
					return 0; // success!
				}
			} catch (ClientProtocolException e) {
				Log.e("SmartTraining", "", e);
			} catch (IOException e) {
				Log.e("SmartTraining", "", e);
			} catch (URISyntaxException e) {
				Log.e("SmartTraining", "", e);
			} finally {
				client.getConnectionManager().shutdown();
			}
			return 2;
		}

		@Override
		protected void onPostExecute(Integer result) {
			boolean complete = true;
			if(result.intValue() == 0){
				// After a success, start has already moved past this chunk. If it is still below
				// the location count, another login begins and onLogined sends the next chunk, so
				// no toast is shown yet. With 500 locations, start reaches 720 after the third
				// chunk, which ends the series.
				if(start < trainingData.getLocations().size()){
					complete = false;
					clientLoginNonBlocking(email, passwd, service);
				}
			}

			if(complete){
				switch(result){
				case 2:
					Toast.makeText(context,
							UPLOAD_SERVICE +
							context.getResources().getString(R.string.upload_result_upload_fail),
							Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(context,
							UPLOAD_SERVICE +
							context.getResources().getString(R.string.upload_result_upload_success),
							Toast.LENGTH_LONG).show();
					break;
				}
				// Clears the notification raised in onLogined only when the series ends, either on
				// failure or after the last chunk.
				unSetUploadNotify(2);
			}
		}
	}
}
