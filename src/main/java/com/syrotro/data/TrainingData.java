/*
 * Holds one training session as a record (times, places, step count, distance, calories, duration,
 * type, status, route points and live sensor readings) and passes it between Android components as
 * a Parcelable. readFromParcel and writeToParcel carry the same fields in the same order. The
 * formatting methods use the unit settings to build share text and display strings. The send
 * methods hand that text or a URL to other apps through ACTION_SEND intents. Other helpers load
 * route points from the database, hand the record to uploader classes, sum records, and turn
 * status changes into MeasureEvent values.
 */
package com.syrotro.data;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.syrotro.R;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;
import com.syrotro.common.utils.Log;
import com.syrotro.db.DietDbHelper;
import com.syrotro.export.UploadCal;
import com.syrotro.export.UploadDocs;
import com.syrotro.export.UploadFusion;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.utils.ComFunc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class TrainingData implements Parcelable, Cloneable {

	private static final String TAG = TrainingData.class.getSimpleName();
	private final TrainingData self = this;

	private static final long serialVersionUID = -8477527783849161335L;

	/**
	 * At -1 this value lies below TYPE_WALK, so selectNextTrainingType and selectPrevTrainingType
	 * never land on it.
	 */
	public static final int TYPE_FREE_RALLY = -1;

	// スポーツの種類
	public static final int TYPE_WALK = 0;
	public static final int TYPE_RUN = 1;
	public static final int TYPE_SWIM = 2;
	public static final int TYPE_WHEELCHAIR = 3;
	public static final int TYPE_BICYCLE = 4;
	/**
	 * TYPE_CUB is the upper bound for next/prev type cycling, which steps only through the values
	 * 0 to 5.
	 */
	public static final int TYPE_CUB = 5;
	// 休憩中
	public static final int TYPE_PAUSE = 99;
	// 選択なし
	public static final int TYPE_NA = 999;

	// トレーニング状態
	public static final int STATUS_STOP = 0;
	/**
	 * The status field holds one of these three values, and getMeasureEvent reads changes between
	 * them.
	 */
	public static final int STATUS_MEASURE = 1;
	public static final int STATUS_PAUSE = 2;

	// メッセージID
	public static final int MESSAGE_SETURL = 0;
	public static final int MESSAGE_REFRESH_DATALIST = 1;
	public static final int MESSAGE_ADD_DATALIST = 2;
	public static final int MESSAGE_ADD_DATALIST_LOCATION = 3;
	public static final int MESSAGE_UPLOAD_DATA = 4;

	public static final String KEY_ROWID = "KEY_ROWID";
	public static final String KEY_TRAIN_ID = "KEY_TRAIN_ID";
	public static final String KEY_URL = "KEY_URL";
	public static final String HASHTAG = "#SmartTraining";

	/**
	 * Epoch-zero Date that the default constructor uses to mean "no time set". One instance is
	 * shared by every record built that way, so it must not be modified in place.
	 */
	public static final Date NO_DATE = new Date(0);

	protected int id;
    protected int _count;
	protected Date startTime;
	/**
	 * Every constructor shown overwrites this initializer: the default constructor with NO_DATE,
	 * the others from a parcel or an argument.
	 */
	protected Date endTime = new Date();
	protected int counts;
	protected String startPlace;
	protected String endPlace;
	protected int distance;
	protected int averageSpeed;
	protected int sentFlag;
	protected float calories;
	protected long timeSpan;
	protected int trainingType;
	protected float weight;
	protected int status;
	/**
	 * The default constructor does not assign mapUrl or rallyId, so they keep these initializer
	 * values.
	 */
	protected String mapUrl = "";
	protected int rallyId = -1;
    protected int isDeleted = 0;
    protected int conFlag = 0;
    protected int rowId = 0;

	protected float realtimeHeartrate;
	protected float realtimeCadence;
	protected float realtimeSpeed;

	/**
	 * addLocationData and getLastLocation both tolerate a null list, which setLocations(null) can
	 * produce.
	 */
	public ArrayList<LocationData> locations = new ArrayList<LocationData>();

	public static final Parcelable.Creator<TrainingData> CREATOR = new Creator<TrainingData>() {

		@Override
		public TrainingData createFromParcel(Parcel source) {
			return new TrainingData(source);
		}

		@Override
		public TrainingData[] newArray(int size) {
			return new TrainingData[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field in
	 * only one of the two methods shifts every later value. _count is not in the parcel, so an
	 * unparcelled record has _count 0.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readInt();
		// Both times travel as epoch milliseconds.
		startTime = new Date(in.readLong());
		endTime = new Date(in.readLong());
		counts = in.readInt();
		startPlace = in.readString();
		endPlace = in.readString();
		distance = in.readInt();
		averageSpeed = in.readInt();
		sentFlag = in.readInt();
		trainingType = in.readInt();
		calories = in.readFloat();
		timeSpan = in.readLong();
		// The location list sits in the middle of the stream, so its element format must match
		// what LocationData.CREATOR reads.
		locations = in.createTypedArrayList(LocationData.CREATOR);
		weight = in.readFloat();
		status = in.readInt();
		mapUrl = in.readString();
		rallyId = in.readInt();

		realtimeHeartrate = in.readFloat();
		realtimeCadence = in.readFloat();
		realtimeSpeed = in.readFloat();

        isDeleted = in.readInt();
        conFlag = in.readInt();
        rowId = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// Precondition: startTime and endTime must be non-null, because getTime() is called on
		// both.
		dest.writeLong(startTime.getTime());
		dest.writeLong(endTime.getTime());
		dest.writeInt(counts);
		dest.writeString(startPlace);
		dest.writeString(endPlace);
		dest.writeInt(distance);
		dest.writeInt(averageSpeed);
		dest.writeInt(sentFlag);
		dest.writeInt(trainingType);
		dest.writeFloat(calories);
		dest.writeLong(timeSpan);
		dest.writeTypedList(locations);
		dest.writeFloat(weight);
		dest.writeInt(status);
		dest.writeString(mapUrl);
		dest.writeInt(rallyId);

		dest.writeFloat(realtimeHeartrate);
		dest.writeFloat(realtimeCadence);
		dest.writeFloat(realtimeSpeed);

		dest.writeInt(isDeleted);
		dest.writeInt(conFlag);
		dest.writeInt(rowId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Sets trainingType to TYPE_RUN. mapUrl, rallyId, isDeleted and conFlag keep their initializer
	 * values ("", -1, 0, 0).
	 */
	public TrainingData() {
		id = 0;
        _count = 0;
		startTime = NO_DATE;
		endTime = NO_DATE;
		counts = 0;
		startPlace = "";
		endPlace = "";
		distance = 0;
		averageSpeed = 0;
		sentFlag = 0;
		trainingType = TYPE_RUN;
		calories = 0.0f;
		timeSpan = 0l;
		locations = new ArrayList<LocationData>();
		weight = 0.0f;
		status = 0;

		realtimeHeartrate = 0f;
		realtimeCadence = 0f;
		realtimeSpeed = 0f;

        rowId = 0;
	}

	/**
	 * Fills the record through the setters. Realtime readings stay 0, and locations stays the
	 * empty list from the field initializer. The int calories argument is widened to float.
	 */
	public TrainingData(int _id, int _count, Date _starttime, Date _endtime, int _counts, String _sp, String _ep, int _distance, int _averageSpeed, int _sFlag, long _timespan, int _trainType, int _calories, float _weight, int status, String url, int rallyid, int conFlag, int isDeleted, int rowId){
		super();
		this.setId(_id);
        this.set_count(_count);
		this.setStartTime(_starttime);
		this.setEndTime(_endtime);
		this.setCounts(_counts);
		this.setStartPlace(_sp);
		this.setEndPlace(_ep);
		this.setDistance(_distance);
		this.setAverageSpeed(_averageSpeed);
		this.setSentFlag(_sFlag);
		this.setTimeSpan(_timespan);
		this.setTrainingType(_trainType);
		this.setCalories(_calories);
		this.setWeight(_weight);
		this.setStatus(status);
		this.setMapUrl(url);
		this.setRallyId(rallyid);
        this.setConFlag(conFlag);
        this.setDeleted(isDeleted);

        this.setRowId(rowId);
	}

	/**
	 * Only CREATOR calls this constructor.
	 */
	private TrainingData(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Object.clone copies fields shallowly, so the clone shares the locations list and the Date
	 * objects with the original: a location added to one list appears in both. The class
	 * implements Cloneable, so super.clone does not throw here.
	 */
	@Override
	public TrainingData clone() {
		try {
			TrainingData d = (TrainingData)super.clone();
			return d;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Creates the list on first use when it is null.
	 */
	public void addLocationData(LocationData locationData) {
		if(this.locations == null) {
			this.locations = new ArrayList<LocationData>();
		}
		this.locations.add(locationData);
	}

	public void addCounts() {
		this.counts++;
	}

	/**
	 * Adds a delta to the running distance, unlike setDistance, which replaces it.
	 */
	public void addDistance(int distance) {
		this.distance += distance;
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return this.id;
	}

	public void setStartTime(Date starttime) {
		this.startTime = starttime;
	}
	public Date getStartTime() {
		return this.startTime;
	}

	public void setEndTime(Date endtime) {
		this.endTime = endtime;
	}
	public Date getEndTime() {
		return this.endTime;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}
	public int getCounts() {
		return this.counts;
	}

	public void setStartPlace(String place) {
		this.startPlace = place;
	}
	public String getStartPlace() {
		return this.startPlace;
	}

	public void setEndPlace(String place) {
		this.endPlace = place;
	}
	public String getEndPlace() {
		return this.endPlace;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getDistance() {
		return this.distance;
	}

	public void setAverageSpeed(int averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
	public int getAverageSpeed() {
		return this.averageSpeed;
	}

	public void setSentFlag(int sentFlag) {
		this.sentFlag = sentFlag;
	}
	public int getSentFlag() {
		return this.sentFlag;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}
	public float getCalories() {
		return this.calories;
	}

	public void setLocations(ArrayList<LocationData> locations) {
		this.locations = locations;
	}
	public ArrayList<LocationData> getLocations() {
		return this.locations;
	}

	/**
	 * Returns null for a null or empty list; otherwise returns the most recently added point.
	 */
	public LocationData getLastLocation() {
		ArrayList<LocationData> datas = getLocations();
		LocationData ret = null;

        if( datas != null && datas.size() != 0) {
			int len = datas.size();
			ret = datas.get(len - 1);
		}
		return ret;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}
	public long getTimeSpan() {
		return this.timeSpan;
	}

	public void setTrainingType(int trainingType) {
		this.trainingType = trainingType;
	}
	public int getTrainingType() {
		return this.trainingType;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
	public float getWeight() {
		return this.weight;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return this.status;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}
	public String getMapUrl() {
		return this.mapUrl;
	}

	public void setRallyId(int rallyId) {
		this.rallyId = rallyId;
	}
	public int getRallyId() {
		return this.rallyId;
	}

	public void setRealtimeHeartrate(float realtimeHeartrate) {
		this.realtimeHeartrate = realtimeHeartrate;
	}
	public float getRealtimeHeartrate() {
		return this.realtimeHeartrate;
	}

	public void setRealtimeCadence(float realtimeCadence) {
		this.realtimeCadence = realtimeCadence;
	}
	public float getRealtimeCadence() {
		return this.realtimeCadence;
	}

	public float getRealtimeSpeed() {
		return this.realtimeSpeed;
	}
	public void setRealtimeSpeed(float realtimeSpeed) {
		this.realtimeSpeed = realtimeSpeed;
	}

    public int get_count() { return _count; }
    public void set_count(int _count) { this._count = _count; }

    public int getConFlag() { return conFlag; }
    public void setConFlag(int conFlag) { this.conFlag = conFlag; }

    /**
     * Returns the stored int flag, not a boolean. 0 is the initializer default.
     */
    public int isDeleted() { return isDeleted; }
    public void setDeleted(int isDeleted) { this.isDeleted = isDeleted; }

    public int getRowId() { return this.rowId; }
    public void setRowId(int rowId) { this.rowId = rowId; }

    /**
     * Each upload method builds its uploader with the given context and passes it this whole
     * record.
     */
    public void sendMaps(Context context) {
		UploadFusion upload = new UploadFusion(context);
		upload.upload(this);
	}

	public void sendDocs(Context context) {
		UploadDocs upload = new UploadDocs(context);
		upload.upload(this);
	}

	public void sendCals(Context context) {
		UploadCal uploadCal = new UploadCal(context);
		uploadCal.upload(this);
	}

	public enum MeasureEvent {
		EVENT_UNKNOWN,
		EVENT_START_MEASURE,
		EVENT_FINISH_MEASURE,
		EVENT_PAUSE_MEASURE,
		EVENT_RESTART_MEASURE
	};

	/**
	 * Shares the text from createSendText as plain text through ACTION_SEND, to whichever app
	 * handles it.
	 */
	public void send(Context context, String strSendComment, boolean bSendAddress, boolean bSendDuration, boolean bSendRally, boolean bSendWeight) {
		String text = createSendText(context, strSendComment, bSendAddress, bSendDuration, bSendRally, bSendWeight);

		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK lets startActivity work when the context is an application or service context
        // rather than an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}

	/**
	 * Sends the given URL as plain text to one explicitly named external activity. startActivity
	 * throws ActivityNotFoundException if that app is not installed.
	 */
	public void send(Context context, String mapUrl) {
		Intent i = new Intent();
		i.setClassName("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
		i.setAction(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, mapUrl);
		context.startActivity(i);
	}

	/**
	 * Joins the parts with single spaces in this order: comment, optional start place,
	 * description, optional weight, optional rally progress, hashtag. With every flag false the
	 * result is "<comment> <description> #SmartTraining".
	 */
	public String createSendText(Context context, String strSendComment, boolean bSendAddress, boolean bSendDuration, boolean bSendRally, boolean bSendWeight) {
		GeneralSettings settings = GeneralSettings.getInstance(context);
		UnitConverter uc = new UnitConverter(context,  settings.getUnitSystem());

		StringBuilder sb = new StringBuilder();
		sb.append(strSendComment);

		if(bSendAddress) {
			sb.append(" " + getStartPlace());
		}

		sb.append(" " + this.getDescription(context, bSendDuration));

		if(bSendWeight) {
			// The weight comes from the current settings, not from this record's weight field.
			float fWeight = settings.getWeight();
			String weight = CommonDefine.DF1.format(uc.getViewWeight(fWeight));
			String unitWeight = uc.getUnitString(2);
			sb.append(" " + weight + unitWeight);
		}

		if(bSendRally) {
			// The rally also comes from the settings, not from this record's rallyId. The string
			// resource supplies the default id.
			String ridDef = context.getResources().getString(R.string.no_i18n_rally_select_default);
			int rallyId = settings.getRallyId(ridDef);
			DietDbHelper dbh =  new DietDbHelper(context);
			RallyData rallyData = dbh.getRallyData(rallyId, -1);
			LinkedList<CheckPointData> cps = RallyData.loadCsv(context, rallyId);
			// The cleared index picks the checkpoint name. Progress is then shown as "now/total",
			// followed by the same distance unit used in getDescription.
			int clearedIndex = rallyData.getClearedIndex(cps);
			String nowDistance = uc.getViewDistanceWithFormat(Integer.valueOf(rallyData.getNowDistance()).floatValue());
			String totalDistance = uc.getViewDistanceWithFormat(Integer.valueOf(rallyData.getTotalDistance()).floatValue());
			sb.append(" " + rallyData.getRallyName() + " " + cps.get(clearedIndex).name + " " + nowDistance + "/" + totalDistance + uc.getUnitString(0));
		}
		sb.append(" " + HASHTAG);
		return sb.toString();
	}

	/**
	 * Builds "type duration distance+unit steps+unit calories+kcal", each part separated by a
	 * space.
	 */
	public String getDescription(Context context, boolean bSendDuration) {
		GeneralSettings settings = GeneralSettings.getInstance(context);
		UnitConverter uc = new UnitConverter(context,  settings.getUnitSystem());

		String step = "";
		String unitStep = "";
		// Steps appear for every type except the four listed, so walk, run and any other value
		// such as TYPE_FREE_RALLY show them. For the listed types both strings stay empty, which
		// leaves two adjacent spaces.
		if(this.getTrainingType() != TrainingData.TYPE_SWIM && this.getTrainingType() != TrainingData.TYPE_WHEELCHAIR
				&& this.getTrainingType() != TrainingData.TYPE_BICYCLE && this.getTrainingType() != TrainingData.TYPE_CUB) {
			step = String.valueOf(this.getCounts());
			unitStep = context.getResources().getString(R.string.string_unit_step);
		}

		String trainingType = TrainingType.getTrainingTypeString(context, this.getTrainingType());

		String timeSpan;
		// The duration flag switches between the bracketed minute form with a time unit and the
		// plain formatted span.
		if(bSendDuration) {
			timeSpan = "[" + ComFunc.formatMinute(this.getTimeSpan()) + "]" + context.getResources().getString(R.string.string_unit_time);
		}
		else {
			timeSpan = ComFunc.format(this.getTimeSpan());
		}

		String strDistance = uc.getViewDistanceWithFormat(Integer.valueOf(this.getDistance()).floatValue());

		// The (int) cast truncates calories rather than rounding: 123.9 becomes "123".
		String StringSamples = trainingType +
				" " +
				timeSpan +
				" " +
				strDistance +
				uc.getUnitString(0) +
				" " +
				 step +
				unitStep + " " +
				 String.valueOf((int) this.getCalories()) +
				 context.getResources().getString(R.string.string_unit_kcal);
		return StringSamples;
	}

	/**
	 * Expects non-null dates, endPlace and locations, since each is dereferenced.
	 */
	public void dump() {
		Log.i(TAG, "id : " + this.getId());
		Log.i(TAG, "status : " + this.getStatus());
		Log.i(TAG, "start time : " + this.getStartTime().toString());
		Log.i(TAG, "start place : " + this.getStartPlace());
		Log.i(TAG, "end time : " + this.getEndTime().toString());
		Log.i(TAG, "end place : " + this.getEndPlace().toString());
		Log.i(TAG, "duration : " + this.getTimeSpan());
		Log.i(TAG, "steps : " + this.getCounts());
		Log.i(TAG, "distance : " + this.getDistance());
		Log.i(TAG, "calories : " + this.getCalories());
		Log.i(TAG, "locations size : " + this.getLocations().size());
	}

	/**
	 * Steps forward and wraps past CUB: 5 becomes 6, which is above max, so it resets to WALK (0).
	 * Any value above 5, such as TYPE_NA, also resets to WALK.
	 */
	public void selectNextTrainingType(Context context) {
		int max = TrainingData.TYPE_CUB;
		this.trainingType++;
		if(this.trainingType > max) {
			this.trainingType = TrainingData.TYPE_WALK;
		}
	}

	/**
	 * Steps back and wraps below WALK: 0 becomes -1, so it jumps to CUB (5). A value above 5 only
	 * decreases by one.
	 */
	public void selectPrevTrainingType(Context context) {
		int max = TrainingData.TYPE_CUB;
		this.trainingType--;
		if(this.trainingType < TrainingData.TYPE_WALK) {
			this.trainingType = max;
		}
	}

	/**
	 * Replaces the in-memory list with the rows stored under this record's id. Points added
	 * through addLocationData but not saved are dropped from this object.
	 */
	public void loadLocationDataFromDb(Context context) {
		DietDbHelper dbh = new DietDbHelper(context);
		ArrayList<LocationData> locations = dbh.getLocationData(this.getId());
		this.setLocations(locations);
	}

	public String getUnitFormattedDuration(UnitConverter uc) {
		String iReturn = ComFunc.format(this.getTimeSpan());
		return iReturn;
	}

	public String getUnitFormattedDistance(UnitConverter uc) {
		String iReturn = uc.getViewDistanceWithFormat(this.getDistance());
		return iReturn;
	}

	public String getUnitFormattedCalories(UnitConverter uc) {
		String iReturn = String.valueOf((int)this.getCalories());
		return iReturn;
	}

	public String getUnitFormattedSpeed(UnitConverter uc) {
		float speed = this.getRealtimeSpeed();
		String iReturn = uc.getViewSpeedWithFormat(speed);
		return iReturn;
	}

	public String getUnitFormattedHeartrate(UnitConverter uc) {
		String iReturn = String.valueOf(this.getRealtimeHeartrate());
		return iReturn;
	}

	public String getUnitFormattedCadence(UnitConverter uc) {
		String iReturn = String.valueOf(this.getRealtimeCadence());
		return iReturn;
	}

	public String getUnitFormattedPedomenter(UnitConverter uc) {
		String iReturn = String.valueOf(this.getCounts());
		return iReturn;
	}

	/**
	 * Only four transitions have events: STOP→MEASURE start, PAUSE→MEASURE restart, MEASURE→STOP
	 * finish, MEASURE→PAUSE pause. Anything else, such as PAUSE→STOP or an unchanged status,
	 * returns EVENT_UNKNOWN.
	 */
	public static MeasureEvent getMeasureEvent(int oldStatus, int newStatus) {
		if(oldStatus == TrainingData.STATUS_STOP && newStatus == TrainingData.STATUS_MEASURE) {
			return MeasureEvent.EVENT_START_MEASURE;
		}
		else if(oldStatus == TrainingData.STATUS_PAUSE && newStatus == TrainingData.STATUS_MEASURE) {
			return MeasureEvent.EVENT_RESTART_MEASURE;
		}
		else if(oldStatus == TrainingData.STATUS_MEASURE && newStatus == TrainingData.STATUS_STOP) {
			return MeasureEvent.EVENT_FINISH_MEASURE;
		}
		else if(oldStatus == TrainingData.STATUS_MEASURE && newStatus == TrainingData.STATUS_PAUSE) {
			return MeasureEvent.EVENT_PAUSE_MEASURE;
		}
		else {
			return MeasureEvent.EVENT_UNKNOWN;
		}
	}

	/**
	 * Adds only the four totals. Times, places, averageSpeed and locations keep this record's
	 * values, so a sum of sessions keeps the first session's identity.
	 */
	public void add(TrainingData t) {
		this.counts += t.getCounts();
		this.distance += t.getDistance();
		this.calories += t.getCalories();
		this.timeSpan += t.getTimeSpan();
	}

	/**
	 * Shows the end time's date, then the start and end clock times. A session that crosses
	 * midnight therefore shows the end day.
	 */
	public String getTitleString(Context context) {
		SimpleDateFormat sdf2 = new SimpleDateFormat(context.getString(R.string.no_i18n_date_format_2));

        String strTrainingTitle =
                sdf2.format(this.getEndTime()) + "  " +
                        CommonDefine.SDF1.format(this.getStartTime()) + "---" +
                        CommonDefine.SDF1.format(this.getEndTime());

		return strTrainingTitle;
	}
}
