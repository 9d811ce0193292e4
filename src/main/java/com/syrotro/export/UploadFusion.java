/*
 * Uploads one recorded training to a Google Fusion Table as map rows. upload loads the training's
 * locations and starts a non-blocking login. onLogined then runs UploadTask in the background. The
 * task creates a table named from the schedule title and the start time, and stores that table's
 * map address on the training. It then sends one batched INSERT holding a START point, one line
 * for each run of same-type locations, and a FINISH point. The HTTP transport built by createTable
 * is reused by insert, so the table must be created first, and the result is shown as an icon
 * toast.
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
import com.syrotro.db.DietDbHelper;
import com.syrotro.sync.Synchronizer;
import com.syrotro.ui.common.IconToast;
import com.syrotro.utils.ComFunc;
import com.google.api.client.googleapis.GoogleTransport;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.util.Strings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the login listener in upload, so a successful login continues in onLogined.
 */
public class UploadFusion extends UploadGoogleBase
	implements UploadGoogleBase.LoginFinishListener {

	protected static final String UTF8 = "UTF-8";

	/**
	 * Both the create and the insert requests post a form field named sql to this endpoint, after
	 * passing it through ServerAddress.of.
	 */
	private static final String SERVICE_URL = "https://www.google.com/fusiontables/api/query";

	/**
	 * The single %s is the table name, escaped by escapeSql before formatting.
	 */
	private static final String CREATE_SQL_FORMAT =
		"CREATE TABLE '%s' ( 'description': STRING, 'name': STRING, 'geometry':LOCATION, 'style': STRING, 'iconName': STRING )";
	/**
	 * Filled in order with table id, description, name, geometry, style and icon name. Every value
	 * but the table id is escaped, and each statement gets a trailing ';' so several can be posted
	 * together.
	 */
	private static final String INSERT_SQL_FORMAT =
		"INSERT INTO %s ( 'description', 'name', 'geometry', 'style', 'iconName') VALUES( '%s', '%s', '%s', '%s', '%s' )";
	/**
	 * The new table's id is appended to this to form the map address saved on the training.
	 */
	private static final String MAP_URL = "http://www.google.com/fusiontables/DataSource?dsrcid=";

	/**
	 * Set by createTable on each attempt and reused by insert, whose requests rely on the default
	 * authorization header stored on it.
	 */
	private HttpTransport transport;

	public UploadFusion(Context context) {
		super(context);
		// service is the token scope passed to login, and UPLOAD_SERVICE prefixes every result
		// toast.
		service	 = "fusiontables";
		UPLOAD_SERVICE = "Google Fusion Table : ";
	}

	/**
	 * Locations are loaded from the database before login, so the background task works on a
	 * filled list. The login result arrives through onLogined.
	 */
	public void upload(TrainingData trainingData){
		this.trainingData = trainingData;
		this.trainingData.loadLocationDataFromDb(this.context);

		this.setOnLoginFinishListener(this);
		this.clientLoginNonBlocking(email, passwd, service);
	}

	/**
	 * Quotes in this name are escaped later, when createTable builds the CREATE statement.
	 */
	protected String getTableName(TrainingData td) {
		return context.getResources().getString(R.string.schedule_title)+ " " + CommonDefine.SDF5.format(td.getStartTime());
	}

	/**
	 * Runs on the login callback. The toast only says the upload has started; the outcome is
	 * reported by onPostExecute.
	 */
	public void onLogined(String token, String service) {
		String tableName = getTableName(this.trainingData);
		UploadTask ulTask = new UploadTask(token, tableName);
		ulTask.execute(this.trainingData);

		Toast.makeText(this.context, this.context.getResources().getString(R.string.upload_processing_upload_fusion), Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns one of the RES_ codes as a boxed Integer, which onPostExecute reads back.
	 */
	private class UploadTask extends AsyncTask<TrainingData, Integer, Object> {
		private String tableName = "";
		private String token;
		/**
		 * At most two attempts, and each failed attempt, the last included, is followed by a two
		 * second wait.
		 */
		private static final int MAX_RETRY = 2;

		public UploadTask(String token, String tableName){
			this.token = token;
			this.tableName = tableName;
		}
		
		@Override
		protected Object doInBackground(TrainingData... params) {
			// Stays RES_UPLOAD_FAIL unless an attempt gets through; the only other value returned
			// is RES_SUCCESS.
			int ret = RES_UPLOAD_FAIL;
			
			for(int i = 0; i < UploadTask.MAX_RETRY; i++) {
				// Exceptions from createTable and the SQL builders reach the handlers below. insert
				// catches its own, so a failed insert is raised here from its code.
				try {
					TrainingData trainingData = params[0];
					ArrayList<LocationData> locs = trainingData.getLocations();

					// Reposted on every attempt under id 6, the same id onPostExecute cancels, so
					// it replaces itself.
					setUploadNotify(6, context.getString(R.string.upload_processing_upload_fusion));
					// createTable runs on every attempt, so a retry after a failed insert starts
					// from a new table.
					String tableId = createTable(this.token);
					String sql = "";

					// The START row is written at the first valid location, if there is one.
					LocationData loc0 = findFirstUnSpecialLocation(locs);
					if(loc0 != null) {
						sql = getSqlInsertPoint(tableId, loc0,
									"http://sites.google.com/site/smarttrainingsite/_/rsrc/1271513407530/home/gaibu-inta-feisu/start_point64.png",
									"START",
									makeStartDescription(trainingData), "go");
					}

					List<LineData> lines = makeSendData(trainingData);
					// The line rows follow the START row in the same batch. With no valid
					// locations the list is empty and adds nothing.
					sql += getSqlInsertLine(tableId, lines);

					// The FINISH row is written at the last valid location.
					LocationData locN = findLastUnSpecialLocation(locs);
					if(locN != null) {
						sql += getSqlInsertPoint(tableId, locN,
									"http://sites.google.com/site/smarttrainingsite/_/rsrc/1271513294693/home/gaibu-inta-feisu/goal_point64.png",
									"FINISH", "", "stop");
					}
					// An empty batch skips the request, so a training without valid locations
					// still ends with RES_SUCCESS once its table is created.
					if(sql.equalsIgnoreCase("") == false
							&& insert(tableId, sql) != UploadGoogleBase.RES_SUCCESS) {
						throw new Exception("Insert failed");
					}

					// Success is reported once no exception escapes.
					ret = RES_SUCCESS;
					return ret;
				} catch (HttpResponseException e) {
					// Refresh the token before retrying
					e.printStackTrace();
					refreshToken(this.token);
					// Closing the refused answer hands its connection back to the shared transport.
					try {
						e.response.ignore();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				//待ち時間を生成する
				try {
					// An interrupt only cuts this wait short, and the loop goes on to the next
					// attempt.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return ret;
		}

		protected void onPostExecute(Object result) {
			// RES_SUCCESS, and any code not listed here, falls to the default branch and the
			// success toast.
			int res = Integer.parseInt(result.toString());
			IconToast toast = new IconToast(context);
			switch(res) {
				case RES_LOGIN_FAIL:
					toast.showToast(R.drawable.map_url_off, UPLOAD_SERVICE + context.getResources().getString(R.string.upload_result_login_fail), Toast.LENGTH_LONG);
					break;
				case RES_UPLOAD_FAIL:
					toast.showToast(R.drawable.map_url_off, UPLOAD_SERVICE + context.getResources().getString(R.string.upload_result_upload_fail), Toast.LENGTH_LONG);
					break;
				default:
					toast.showToast(R.drawable.map_url_on, UPLOAD_SERVICE + context.getResources().getString(R.string.upload_result_upload_success), Toast.LENGTH_LONG);
					break;
			}

			unSetUploadNotify(6);
		}

		/**
		 * Returns the first location whose isValidLocation is true, or null for an empty list or
		 * one with no valid entry.
		 */
		private LocationData findFirstUnSpecialLocation(ArrayList<LocationData> locs) {
			LocationData ret = null;
			for(int i = 0; i < locs.size(); i++) {
				LocationData loc = locs.get(i);
				if(loc.isValidLocation() == true) {
					ret = loc;
					break;
				}
			}
			return ret;
		}

		/**
		 * Same search from the end. With a single valid location, both searches return the same
		 * object, so START and FINISH sit on one point.
		 */
		private LocationData findLastUnSpecialLocation(ArrayList<LocationData> locs) {
			LocationData ret = null;
			for(int i = locs.size() - 1; i > -1; i--) {
				LocationData loc = locs.get(i);
				if(loc.isValidLocation() == true) {
					ret = loc;
					break;
				}
			}
			return ret;
		}

		/**
		 * Posts the CREATE statement and reads the new table id from the reply. It then records
		 * the map address in the database and on the training, and passes the training id to the
		 * synchronizer, before returning the id. A non-2xx status throws, and an
		 * HttpResponseException from execute reaches the handler in doInBackground.
		 */
		private String createTable(String token) throws Exception {
			transport = GoogleTransport.create();
			HttpRequest request = transport.buildPostRequest();
			request.headers.authorization = "GoogleLogin auth=" + token;
			// Stored as the transport default so that insert, which sets no header of its own, is
			// authorized too.
			transport.defaultHeaders.authorization = "GoogleLogin auth=" + token;
			request.headers.contentType = "application/x-www-form-urlencoded";

			// Set URL
			GenericUrl url = new GenericUrl(com.syrotro.common.utils.ServerAddress.of(SERVICE_URL));
			request.url = url;

			InputStreamContent isc = new InputStreamContent();
			String sql = "sql="
					+ URLEncoder.encode(String.format(CREATE_SQL_FORMAT, escapeSql(this.tableName)), "UTF-8");
			isc.inputStream = new ByteArrayInputStream(
					Strings.toBytesUtf8(sql));
			request.content = isc;

			HttpResponse response = request.execute();

			if (!response.isSuccessStatusCode) {
				throw new Exception("Query failed");
			}
			// Reads at most 1024 bytes in one read. The reply must have "tableid" on its first
			// line and the id on its second. Each answer is closed after use, which hands its
			// connection back to the transport's pool.
			byte[] result = new byte[1024];
			response.getContent().read(result);
			response.ignore();
			String s = Strings.fromBytesUtf8(result);
			String[] lines = s.split(Strings.LINE_SEPARATOR);

			// Get the table ID for building the content feed URL
			if (!lines[0].equals("tableid")) {
				Log.w("SmartTraining", "Unrecognized response");
				throw new Exception("Unknown error");
			}
			String ret = lines[1];

			// It is written to the training's database row and set on the in-memory training,
			// which the START description and later reads see.
			String mapUrl = MAP_URL + ret;
			DietDbHelper dbh = new DietDbHelper(context);
			dbh.updateTrainingMapUrl(trainingData.getId(), mapUrl);
			trainingData.setMapUrl(mapUrl);
			Synchronizer.getInstance(context).updateTrainingData(trainingData.getId());

			return ret;
		}
	}

	// Escapes backslashes and single quotes for use inside a quoted SQL string value
	private static String escapeSql(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added before each
		// quote is not doubled again. For example, O'Neil becomes O\'Neil and a\b becomes a\\b.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Builds one INSERT statement, ending in ';', for a single location. The point template from
	 * assets is formatted with the text longitude,latitude,altitude (for example 139.7,35.6,40.0).
	 * The style column stays empty, and iconName fills the last column.
	 */
	private  String getSqlInsertPoint(String tableId, LocationData ld, String iconUrl, String name,
			String description, String iconName) throws Exception {

		String tempUploadPoint = loadXml("template_upload_fusion_point.xml");
		String coordinate = ld.getLongitude() + "," + ld.getLatitude() + ","
				+ ld.getAltitude();
		String xmlPoint = String.format(tempUploadPoint, coordinate);

		FusionRow frPoint = new FusionRow(description, name, xmlPoint, "",
				iconUrl);

		String ret  = String.format(INSERT_SQL_FORMAT, tableId,
				escapeSql(frPoint.getDescription()), escapeSql(frPoint.getName()),
				escapeSql(frPoint.getGeometry()), escapeSql(frPoint.getStyle()), escapeSql(iconName));
		ret += ";";
		return ret;
	}

	/**
	 * Emits one statement per LineData, each ending in ';', with an empty icon name. The style
	 * template is formatted with the line's colour text and the line template with its coordinate
	 * rows. Both templates are read from assets again on each pass, and an empty list gives an
	 * empty string.
	 */
	private String getSqlInsertLine(String tableId, List<LineData> lines) throws Exception {
		String ret = "";
		for(int i = 0; i < lines.size(); i++) {
			LineData line = lines.get(i);

			String tempStyle = loadXml("template_upload_fusion_style.xml");
			String xmlStyle = String.format(tempStyle, line.color);

			String tempLine = loadXml("template_upload_fusion_line.xml");
			String xmlLine = String.format(tempLine, line.lineData);

			FusionRow frLine = new FusionRow("", line.lineName, xmlLine, xmlStyle, line.iconUrl);

			ret += String.format(INSERT_SQL_FORMAT, tableId,
					escapeSql(frLine.getDescription()), escapeSql(frLine.getName()),
					escapeSql(frLine.getGeometry()), escapeSql(frLine.getStyle()), "");
			ret += ";";
		}
		return ret;
	}

	/**
	 * Uses the transport and the default authorization header set by createTable. Only a 2xx
	 * status gives RES_SUCCESS. Other statuses and exceptions give RES_UPLOAD_FAIL, which the upload
	 * task counts as a failed attempt.
	 */
	private int insert(String tableId, String sql) throws Exception {
		HttpRequest request;
		int ret = UploadGoogleBase.RES_UPLOAD_FAIL;

		try {
			request = transport.buildPostRequest();
			request.headers.contentType = "application/x-www-form-urlencoded";

			// Set URL
			GenericUrl url = new GenericUrl(com.syrotro.common.utils.ServerAddress.of(SERVICE_URL));
			request.url = url;

			InputStreamContent isc = new InputStreamContent();
			// The whole batch, several statements joined by ';', goes in this one form field.
			String s = "sql=" + URLEncoder.encode(sql, "UTF-8");
			isc.inputStream = new ByteArrayInputStream(Strings.toBytesUtf8(s));
			request.content = isc;

			HttpResponse response = request.execute();
			// Only the status is needed, so the answer is closed before it is checked.
			response.ignore();
			if (response.isSuccessStatusCode) {
				return UploadGoogleBase.RES_SUCCESS;
			}
		} catch (HttpResponseException e) {
			e.printStackTrace();
			// As in the upload task, the refused answer is closed to hand its connection back.
			e.response.ignore();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Reads an asset as UTF-8 and joins its lines with no separator, so line breaks in a template
	 * are dropped. A failure is only logged, and the text read up to that point is returned; it is
	 * empty if the asset could not be opened.
	 */
	private String loadXml(String xmlName) {
		String ret = "";
		BufferedReader br = null;

		try{
			br = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(xmlName), "UTF-8"));
			while(true) {
				String str = br.readLine();
				if(str == null) break;
				ret += str;
			}
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (IOException e) {
            e.printStackTrace();
        }finally{
    		if(br != null) {
    			try {
    				br.close();
    			}catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}

		return ret;
	}

	/**
	 * Walks the valid locations in order and starts a new LineData whenever the training type
	 * differs from that of the previous valid location. Invalid entries are skipped without ending
	 * a line. Each line's data holds one longitude,latitude,altitude row per point, each ending in
	 * a newline.
	 */
	private List<LineData> makeSendData(TrainingData td) {
		ArrayList<LocationData> locs = td.getLocations();

		List<LineData> ret = new ArrayList<LineData>();
		int nowType = -1;
		int befType = -1;
		LocationData locData;
		LineData lineData = null;
		String listData = "";
		// The index of the last valid location, where the open line is closed.
		int last = locs.size() - 1;
		while(last > -1 && locs.get(last).isValidLocation() != true) last--;
		for(int i = 0; i < locs.size(); i++) {
			locData = locs.get(i);

			if(locData.isValidLocation() != true) {
				continue;
			}

			nowType = locData.getTrainType();

			if(befType != nowType) {
				if(befType != -1) {
					//前線開始前に、まとめたデータを追加する
					if(listData.split("\n").length < 2) {
						listData = addLoc(listData, locData);
					}
					lineData.setLineData(listData);
					ret.add(lineData);
					listData = "";
				}

				//線分の開始処理
				int c = context.getResources().getColor(TrainingType.getTrainingTypeColorId(nowType));
				String name =TrainingType.getTrainingTypeString(this.context, nowType);
				lineData = new LineData(name, c, TrainingType.getTrainingTypeIconUrl(this.context, nowType));
			}

			//最初か線分中の場合は、ポイント追加
			if(lineData != null) {
				String str = addLoc(listData, locData);
				listData = str;

				//最終データの場合は次ループの処理ができないので、ここで処理
				if(i == last) {
					if(listData.split("\n").length < 2) {
						listData = addLoc(listData, locData);
					}
					lineData.setLineData(listData);
					ret.add(lineData);
				}
			}

			// Only valid locations reach this line, so befType always holds the previous valid
			// location's type.
			befType = nowType;
		}

		return ret;
	}

	/**
	 * makeSendData counts points by splitting on the trailing newline added here.
	 */
	private String addLoc(String listData, LocationData loc) {
		String str = listData;
		str += loc.getLongitude() + "," + loc.getLatitude() + ","
				+ loc.getAltitude() + "\n";
		return str;
	}
	
	/**
	 * Builds the HTML text of the START row. It holds a credit line with the about address, then
	 * start and end time in SDF1, start and end place, and duration. It ends with the step count
	 * when shown, the formatted distance with its unit label, and calories, each closed by <br>.
	 */
	private String makeStartDescription(TrainingData trainingData) {
		String ret = String.format("Created by <a href=\"%s\">SmartTraining</a> on Android.<br><br>",
				this.context.getResources().getString(R.string.no_i18n_about_url));

		String strStep = "";
		// Step counts are omitted for training types 2, 3, 4 and 5
		if (!(trainingData.getTrainingType() == 4
				|| trainingData.getTrainingType() == 3
				|| trainingData.getTrainingType() == 5 || trainingData
				.getTrainingType() == 2)) {
			strStep = this.context.getString(R.string.string_step_count) + " " + trainingData.getCounts() + " " +
				this.context.getString(R.string.string_unit_step) + "<br>";
		}

		ret +=  CommonDefine.SDF1.format(trainingData.getStartTime()) +
				" --- " +
				CommonDefine.SDF1.format(trainingData.getEndTime()) +
				"<br>" +
				trainingData.getStartPlace() +
				" --- " +
				trainingData.getEndPlace() +
				"<br>" +
				this.context.getString(R.string.string_duration) + " " + ComFunc.format(trainingData.getTimeSpan()) + "<br>" +
				strStep +
				this.context.getString(R.string.string_distance) + " " + trainingData.getUnitFormattedDistance(uc) + " " +
				uc.getUnitString(0) + "<br>" +
				this.context.getString(R.string.string_calories) + " " + trainingData.getCalories() + " " +
				this.context.getString(R.string.string_unit_kcal) + "<br>";
		return ret;
	}

	/**
	 * Holds one row's column values until they are escaped and formatted into INSERT_SQL_FORMAT.
	 */
	private class FusionRow {
		private String description;
		private String name;
		private String geometry;
		private String style;
		private String iconUrl;

		public FusionRow(String des, String name, String geometry, String style,
				String iconUrl) {
			this.setDescription(des);
			this.setName(name);
			this.setGeometry(geometry);
			this.setStyle(style);
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDescription() {
			return this.description;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}

		public void setGeometry(String geometry) {
			this.geometry = geometry;
		}

		public String getGeometry() {
			return this.geometry;
		}

		public void setStyle(String style) {
			this.style = style;
		}

		public String getStyle() {
			return this.style;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}

		public String getIconUrl() {
			return this.iconUrl;
		}
	}

	/**
	 * One polyline: its display name, coordinate rows set later by setLineData, colour text from
	 * rgb2bgr, and icon address.
	 */
	public class LineData {
		public String lineName;
		public String lineData;
		public String color;
		public String iconUrl;

		public LineData(String _lineName, int _color, String _iconUrl) {
			this.lineName = _lineName;
			this.color = rgb2bgr(_color);
			this.iconUrl = _iconUrl;
		}

		public void setLineData(String _lineData) {
			this.lineData = _lineData;
		}

		/**
		 * Keeps alpha first and swaps the red and blue digit pairs: 0xFF112233 gives ff112233 and
		 * then ff332211. It needs eight hex digits, which any colour with alpha of 0x10 or more
		 * has.
		 */
		private String rgb2bgr(int color) {
			String strRgb = Integer.toHexString(color);
			String a = strRgb.substring(0, 2);
			String r = strRgb.substring(2, 4);
			String g = strRgb.substring(4, 6);
			String b = strRgb.substring(6, 8);

			String strBgr = a + b + g + r;

			return strBgr;
		}
	}
}
