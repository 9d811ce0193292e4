/*
 * Creates a calendar event from one training record by logging in without blocking, then posting
 * the event as JSON from a background task. upload stores the record and registers this object as
 * the login listener, and onLogined starts UploadTask with the token. The task reports 0 for a
 * created event and 2 otherwise. onPostExecute turns that code into a toast and clears
 * notification 4, which doInBackground raised.
 */
package com.syrotro.export;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syrotro.R;
import com.syrotro.common.utils.Log;
import com.syrotro.data.TrainingData;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import net.arnx.jsonic.JSON;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadCal extends UploadGoogleBase
implements UploadGoogleBase.LoginFinishListener{
	private static final String URL_UPLOAD = "https://www.google.com/calendar/feeds/default/private/full?alt=jsonc";

	public UploadCal(Context context) {
		super(context);
		// service is passed to the login call in upload, and UPLOAD_SERVICE prefixes every result
		// toast.
		service = "cl";
		UPLOAD_SERVICE = "Google Calendar : ";
	}

	/**
	 * The record must be stored before the login starts, because onLogined reads the trainingData
	 * field rather than receiving the record.
	 */
	public void upload(TrainingData trainingData){
		this.trainingData = trainingData;
		this.setOnLoginFinishListener(this);
		clientLoginNonBlocking(email, passwd, service);
	}

	@Override
	public void onLogined(String token, String service) {
		UploadTask ulTask = new UploadTask(token);
		ulTask.execute(trainingData);

		Toast.makeText(context,
				context.getResources().getString(R.string.upload_processing_upload_calendar),
				Toast.LENGTH_LONG).show();
	}

	@SuppressWarnings("rawtypes")
	private class UploadTask extends AsyncTask<TrainingData, Integer, Object>{
		private static final int MAX_RETRY = 2;
		private String token;

		public UploadTask(String token){
			this.token = token;
		}

		@Override
		protected Object doInBackground(TrainingData... params) {
			setUploadNotify(4,
					context.getString(R.string.upload_processing_upload_calendar));
			// Starts at the failure code 2, so if no attempt completes the task still reports
			// failure.
			Integer ret = 2;

			TrainingData data = params[0];
			// At most two attempts. A normal return of either 0 or 2 ends the loop. An exception
			// refreshes the token and waits two seconds before the next try.
			for(int i = 0; i < MAX_RETRY; i++){
				try {
					ret = uploadData(data, null);
					break;
				} catch (Exception e) {
					Log.e("SmartTraining", "", e);
					refreshToken(token);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						Log.e("SmartTraining", "", e1);
					}
				}
			}
			return ret;
		}

		@SuppressWarnings("deprecation")
		private int uploadData(TrainingData data, String strUrl) {
			HttpClient client = new DefaultHttpClient();
			try {

				HttpPost postMethod = new HttpPost();
				// strUrl is null on the first call and holds a Location value when posting again
				// after a redirect.
				if(strUrl == null) {
					postMethod.setURI(new URI(com.syrotro.common.utils.ServerAddress.of(URL_UPLOAD)));
				}else{
					postMethod.setURI(new URI(strUrl));
				}
				postMethod.addHeader("GData-Version", "2");
				postMethod.addHeader("Authorization", "GoogleLogin auth=" + token);
				postMethod.addHeader("Content-Type", "application/json");

				// Redirects are not followed automatically; a 302 is re-posted to its Location below.
				HttpClientParams.setRedirecting(client.getParams(), false);

				// post body (JSON)
				UploadCalendarDataData d = new UploadCalendarDataData(context, data);
				// The wrapper makes the encoded body carry the event under a single data member.
				String strData = JSON.encode(d);

				HttpEntity entity = new StringEntity(strData, "UTF-8");
				postMethod.setEntity(entity);

				HttpResponse response = null;
				response = client.execute(postMethod);
				int responseCode = response.getStatusLine().getStatusCode();

				// 201 means the event was created. A 302 with exactly one Location header is
				// posted again with the same record and token. Any other status or header count
				// falls through to 2.
				if(responseCode == 201){
					return 0; // success!
				}else if(responseCode == 302){
					Header[] hs = response.getHeaders("Location");
					if(hs.length == 1){
						return uploadData(data, hs[0].getValue());
					}
				}
			} catch (ClientProtocolException e) {
				Log.e("SmartTraining", "", e);
			} catch (IOException e) {
				Log.e("SmartTraining", "", e);
			} catch (URISyntaxException e) {
				Log.e("SmartTraining", "", e);
			} finally {
				// Runs on every path, including after a recursive post, so each call releases its
				// own client.
				client.getConnectionManager().shutdown();
			}
			return 2;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Any value other than 2 is shown as success.
			int res = Integer.parseInt(result.toString());

			switch(res){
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
						Toast.LENGTH_SHORT).show();
				break;
			}
			unSetUploadNotify(4);
		}

	}
}
