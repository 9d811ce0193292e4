/*
 * Fetches an auth token by posting email, password and service as a form to a login endpoint and
 * reading the "Auth=" line of the reply. getAuthToken runs this on an AsyncTask and hands the
 * result to the inherited listener. blockingGetAuthToken runs it on the calling thread and returns
 * the result. Both paths share clientLoginBeforeEclairOrNonCTS, which returns null on any failure.
 */
package com.syrotro.export;

import android.content.Context;
import android.os.AsyncTask;

import com.syrotro.common.export.AuthenticatorBase;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthenticatorBeforeEclair extends AuthenticatorBase {
	/**
	 * Passed through ServerAddress.of before the connection is opened.
	 */
	protected static final String URL_LOGIN = "https://www.google.com/accounts/ClientLogin"; 

	public AuthenticatorBeforeEclair(Context context) {
		super(context);
	}

	@Override
	public void getAuthToken(String email, String passwd, String service) {
		LoginTask task = new LoginTask();
		task.execute(email, passwd, service);
	}

	/**
	 * Does network I/O on the calling thread, so it is meant for a background thread.
	 */
	public String blockingGetAuthToken(String email, String passwd, String service) {
		return clientLoginBeforeEclairOrNonCTS(email, passwd, service);
	}

	public class LoginTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String ... params) {
			String authToken = null;
			// Expects exactly email, password and service; any other count yields null.
			if(params.length == 3) {
				authToken = clientLoginBeforeEclairOrNonCTS(params[0], params[1], params[2]);
			}
			return authToken;
		}

		@Override 
		protected void onPostExecute(String authToken) {
			// Runs on the UI thread and passes null when the login failed.
			listener.onGotToken(authToken);
		}
	}

	private String clientLoginBeforeEclairOrNonCTS(String email, String passwd, String service) {
		String token = null;
		HttpURLConnection connection = null;
        DataOutputStream wr = null;
        BufferedReader rd = null;

		try {
			URL url = new URL(com.syrotro.common.utils.ServerAddress.of(URL_LOGIN));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Email and password are URL-encoded; the service value goes into the body as given.
			String param = String.format("accountType=GOOGLE&Email=%s&Passwd=%s&service=%s&source=sample-ClientLoginSample-0.0.1",
					URLEncoder.encode(email), URLEncoder.encode(passwd), service);

			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches (false);
			connection.connect();

			wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(param);
			wr.flush();
							
			// Any other status code leaves the token null without reading the body.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				rd = new BufferedReader(new InputStreamReader (connection.getInputStream(),"UTF-8"));
				String buf;
				while((buf = rd.readLine()) != null) {
					// Only the first line that starts with "Auth=" (in any letter case) is used.
					Pattern p = Pattern.compile("^Auth=.*", Pattern.CASE_INSENSITIVE);
					Matcher matcher = p.matcher(buf);
					if(matcher.matches()){
						// For the line "Auth=abc" this yields "abc".
						token = buf.split("=")[1];
						break;
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection is closed first and then the streams; an IOException while closing is
			// printed, and the token is still returned.
			try {
				if (connection != null ) {
					connection.disconnect();
				}
				if(wr != null){
					wr.close();
				}
				if (rd != null) {
					rd.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return token;
	}
}
