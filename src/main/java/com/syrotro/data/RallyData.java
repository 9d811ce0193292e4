/*
 * Describes one rally run: the route, how far the user has got, start and end times, finish status
 * and training type. Static tables map rally ids to names, total distances and menu order. loadCsv
 * reads a rally's checkpoints from a CSV asset, and getClearedIndex finds the last checkpoint
 * reached for a distance. getClearedGeoPoint returns that checkpoint's position, while
 * getGeoPointFromNowDistance interpolates between checkpoints. Equality compares only rally id and
 * training type.
 */
package com.syrotro.data;

import android.content.Context;

import com.syrotro.R;
import com.syrotro.common.utils.Log;
import com.syrotro.utils.ComFunc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class RallyData {

	private static final String TAG = RallyData.class.getSimpleName();
	
	private final RallyData self = this;

	private long id;
	
	private int rallyId; // 1:べトナム,2:オホーツク
	private String rallyName;
	/**
	 * Progress so far, compared directly against CheckPointData.distance and matched against the
	 * DISTANCE_ totals.
	 */
	private int nowDistance;
	private Date startTime;
	private Date endTime;
	private int status = 0; // 0:未完走,1:完走
	private int trainType = -1;
	private int conFlag;
	private int rowId;
	private int totalDistance;
	
	// ラリー状況の状態
	public static final int RALLY_STATUS_NOTFINISH = 0;	//未完走
	public static final int RALLY_STATUS_FINISH = 1;	//完走
	
	// ラリーIDの定数
	public static final int RALLY_ID_HONSHU = 0;	// 本州横断
	public static final int RALLY_ID_VIETNAM = 1;	// べトナム完走
	public static final int RALLY_ID_OKHOTSK = 2;	// オホーツク
	public static final int RALLY_ID_MOON = 3;		// 月まで
	public static final int RALLY_ID_88ASC = 4;	// 88ASC
	public static final int RALLY_ID_88DESC = 5;		// 88DESC
	public static final int RALLY_ID_USA = 6;		// USAまで
	
	// ラリーごとの総合走行距離
	public static final int DISTANCE_HONSHU = 1778656;	// 本州横断
	public static final int DISTANCE_VIETNAM = 1805200;	// べトナム完走
	public static final int DISTANCE_OKHOTSK = 990000;	// オホーツク
	public static final int DISTANCE_MOON = 760000000;		// 月まで
	public static final int DISTANCE_88ASC = 1257730;	// 88ASC
	public static final int DISTANCE_88DESC = 1257730;		// 88DESC
	public static final int DISTANCE_USA = 5630000;		// USAまで
	
	// ラリーメニュー用のIDセット
	private static String[] rallyIds = {"R0", "R6", "R1", "R2", "R3", "R4", "R5"};
	
	// ラリーID→ラリー名から引く用
	private static HashMap<String, Integer> map = new HashMap<String, Integer>();

	// スタティック初期化
	static {
		// Keys are "R" followed by the rally id, which is how getRallyName builds its lookup key.
		map.put("R0", R.string.rally_name_honshu);
		map.put("R1", R.string.rally_name_vietnam);
		map.put("R2", R.string.rally_name_okhotsk);
		map.put("R3", R.string.rally_name_moon);
		map.put("R4", R.string.rally_name_shikoku88asc);
		map.put("R5", R.string.rally_name_shikoku88desc);
		map.put("R6", R.string.rally_name_usa);
	}
	
	/**
	 * The name and total distance are derived from rid, not passed in. An unknown rid gives an
	 * empty name and a total of 0.
	 */
	public RallyData(Context mContext, int rid, int distance, Date st , Date en, int sts, int trainType,int conflag, int rowid){
		rallyId = rid;
		setRallyName(RallyData.getRallyNameByRallyId(mContext, rallyId));
		nowDistance = distance;
		setTotalDistance(RallyData.getTotalDistance(rallyId));
		startTime = st;
		endTime = en;
		setStatus(sts);
		setTrainType(trainType);
		setConFlag(conflag);
		setRowId(rowid);
	}
	
	/**
	 * Same as the other constructor but also sets the record id, which otherwise stays 0.
	 */
	public RallyData(Context mContext, long _id, int rid, int distance, Date st , Date en, int sts, int trainType,int conflag, int rowid){
		id = _id;
		rallyId = rid;
		setRallyName(RallyData.getRallyNameByRallyId(mContext, rallyId));
		nowDistance = distance;
		setTotalDistance(RallyData.getTotalDistance(rallyId));
		startTime = st;
		endTime = en;
		setStatus(sts);
		setTrainType(trainType);
		setConFlag(conflag);
		setRowId(rowid);
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setNowDistance(int nowDistance) {
		this.nowDistance = nowDistance;
	}

	public int getNowDistance() {
		return nowDistance;
	}

	public void setRallyId(int rallyId) {
		this.rallyId = rallyId;
	}

	public int getRallyId() {
		return rallyId;
	}

	public void setRallyName(String rallyName) {
		this.rallyName = rallyName;
	}

	public String getRallyName() {
		return rallyName;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public int getStatus() {
		return status;
	}

	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}

	public int getTrainType() {
		return trainType;
	}
	
	public void setConFlag(int conFlag) {
		this.conFlag = conFlag;
	}

	public int getConFlag() {
		return conFlag;
	}

	/**
	 * ラリーデータから、いまどの通過点にいるかを返す
	 * @param cps
	 * @return
	 */
	public int getClearedIndex(LinkedList<CheckPointData> cps) {
		return getClearedIndex(cps, nowDistance);
	}

	/**
	 * Returns the index of the last checkpoint, from index 1 on, whose distance does not exceed
	 * dist. A dist of 0, or an empty list, returns 0. Example with checkpoint distances 0, 100,
	 * 250: dist 150 stops at index 2 (250 > 150) and returns 1, dist 250 returns 2 by exact match,
	 * and dist 400 runs to the last element and returns 2.
	 */
	private int getClearedIndex(LinkedList<CheckPointData> cps, int dist) {
		int clearedIndex = 0;
		if (dist != 0) {
			for (int i = 0; i < cps.size(); i++) {
				if (i > 0 && cps.get(i).distance > dist) {
					clearedIndex = i - 1;
					break;
				}
				if (i > 0 && cps.get(i).distance == dist) {
					clearedIndex = i;
					break;
				}
				// Reached only when no later checkpoint exceeded dist, meaning the run is at or
				// past the final point.
				if (i == cps.size() - 1) {
					clearedIndex = i;
				}
			}
		}
		return clearedIndex;
	}
	
	/**
	 * 通過点リストとラリー状況から、現在地のGeoPointを計算
	 * @param cps
	 * @return
	 */
	public GeoPoint getClearedGeoPoint(LinkedList<CheckPointData> cps) {
		// Gives the checkpoint's own position, not an interpolated one. An empty list makes get(0)
		// throw.
		int index = getClearedIndex(cps);
		CheckPointData cp = (CheckPointData)cps.get(index);
		
		GeoPoint gp = new GeoPoint(cp.latitude, cp.longitude);
		return gp;
	}

	public void setTotalDistance(int totalDistance) {
		this.totalDistance = totalDistance;
	}

	public int getTotalDistance() {
		return totalDistance;
	}

	
	// 範囲外のメニュー位置は先頭のラリーとして扱う
	public static int getRallyIdFromMenu(Context mContext, int which){

		// Any menu position past the end maps to slot 0.
		if (which > (rallyIds.length - 1)) {
			
			which = 0;
		}
		
		// The menu order comes from rallyIds, so slot 1 holds "R6", the USA rally in the name map.
		return ComFunc.getIntegerFromStringValue(rallyIds[which]);
	}
	
	public static int getRallySize(Context mContext){
		return rallyIds.length; 
	}
	
	public static String getRallyName(Context mContext, int rid){
		// A rid with no map entry gives null here, and unboxing it throws, whereas
		// getRallyNameByRallyId returns an empty name.
		int t = ((Integer)map.get("R" + rid)).intValue();
		
		return mContext.getResources().getString(t);
	}
	
	public static int getRallyId(Context mContext, String rallyName){
		return ComFunc.getIntegerFromStringValue(rallyName);
	}
	
	public static LinkedList<CheckPointData> loadCsv(Context mContext, int rid) {
		BufferedReader reader = null;

		LinkedList<CheckPointData> cps = new LinkedList<CheckPointData>(); 
		try {
			// Locale.JAPANと比較
			String languageAbb = "";
			// Any default locale other than exactly Locale.JAPAN loads the "_en" file.
			if ( !(Locale.JAPAN.equals(Locale.getDefault())) ) {
				languageAbb = "_en";
			}
			// For example, rid 2 in an English locale opens the asset R2_en.csv.
			String rallyFileName = "R" + rid + languageAbb + ".csv";
			reader = new BufferedReader(
				new InputStreamReader(mContext.getResources().
				getAssets().open(rallyFileName), "UTF-8"));
			
			String line = "";
			String[] cpLine = null;
			int i=0;
			while((line = reader.readLine()) != null){
				
				// Each row is name, longitude, latitude, distance, lank, and the row's position
				// becomes the checkpoint id. A short row or a non-integer field throws an
				// unchecked exception, which the catch blocks below do not take.
				cpLine = line.split(",");
				
				int id = i;
				String name = cpLine[0]; 
				int longitude = Integer.valueOf(cpLine[1]);
				int latitude = Integer.valueOf(cpLine[2]);
				int distance = Integer.valueOf(cpLine[3]);
				int lank = Integer.valueOf(cpLine[4]);
				
				CheckPointData cp = new CheckPointData(id, name, latitude, longitude, distance, lank);
				
				cps.add(cp);
				
				i += 1;
			}
		}
		catch (UnsupportedEncodingException e) {
			// I/O errors are only logged, so the caller gets the checkpoints parsed before the
			// failure, possibly none.
			Log.e("SmartTraining", "", e);
		}
		catch (IOException e) {
			
			Log.e("SmartTraining", "", e);
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException e) {
					Log.e("SmartTraining", "", e);
				}
			}
		}
		
		return cps;
	}
	
	/**
	 * 現在のラリーの距離と、ラリーIDから、現在地のGeoPointを計算
	 * @param mContext
	 * @param rid
	 * @param NowDistance
	 * @return
	 */
	public GeoPoint getGeoPointFromNowDistance(Context mContext, int rid, int NowDistance) {
		
		// CSV読込み
		LinkedList<CheckPointData> cps = RallyData.loadCsv(mContext, rid);

		// 現在のインデックスを取得
		int clearedIndex  = self.getClearedIndex(cps, NowDistance);
		
		CheckPointData cpFrom, cpTo;
		// At the last checkpoint both ends are the same point, so DD is 0 and h is NaN or
		// infinite. dX and dY are also 0, and the float product casts to 0, so the result is the
		// last checkpoint.
		if (clearedIndex == (cps.size() -1) ) {
			cpFrom = cps.getLast();
			cpTo = cps.getLast();
		}
		else {
			cpFrom = cps.get(clearedIndex);
			cpTo = cps.get(clearedIndex + 1);
		}
		
		// Linear interpolation along the current segment. With checkpoints at 100 and 300 and
		// NowDistance 150, h = 50/200 = 0.25, so the point lies a quarter of the way from cpFrom
		// to cpTo.
		int DD = cpTo.distance - cpFrom.distance;
		int dd = NowDistance - cpFrom.distance;
		float h = ((float)dd / DD);
		
		int dX = cpTo.latitude - cpFrom.latitude;
		int dY = cpTo.longitude - cpFrom.longitude;
		
		int dx = (int)(dX * h);
		int dy = (int)(dY * h);
		
		// px comes from latitude and py from longitude, and GeoPoint receives them in that order.
		// Offsets above were truncated toward zero.
		int px = cpFrom.latitude + dx;
		int py = cpFrom.longitude + dy;

		GeoPoint gp = new GeoPoint(px, py);
		return gp;
	}
	
	@Override
	public boolean equals(Object o) {
		// Distance, times and status are ignored, so two runs of the same rally and training type
		// compare equal.
		RallyData rd = (RallyData)o;
		
		if ( (self.getRallyId() == rd.getRallyId()) &&
			 (self.getTrainType() == rd.getTrainType()) ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * 総ラリー距離を取得
	 * @param rallyId
	 * @return
	 */
	public static int getTotalDistance(int rallyId) {
		int totalDistance = 0;
		
		switch (rallyId) {
			case RALLY_ID_HONSHU:
				totalDistance = DISTANCE_HONSHU;
				break;
			case RALLY_ID_VIETNAM:
				totalDistance = DISTANCE_VIETNAM;
				break;
			case RALLY_ID_OKHOTSK:
				totalDistance = DISTANCE_OKHOTSK;
				break;
			case RALLY_ID_MOON:
				totalDistance = DISTANCE_MOON;
				break;
			case RALLY_ID_88ASC:
				totalDistance = DISTANCE_88ASC;
				break;
			case RALLY_ID_88DESC:
				totalDistance = DISTANCE_88DESC;
				break;
			case RALLY_ID_USA:
				totalDistance = DISTANCE_USA;
				break;
			default:
				break;
		}
		
		return totalDistance;
	}
	
	public static String getRallyNameByRallyId(Context mContext, int rallyId) {
		// An unknown id leaves the name empty instead of throwing.
		String rallyName = "";
		
		switch (rallyId) {
		case RALLY_ID_HONSHU:
			rallyName = mContext.getResources().getString(R.string.rally_name_honshu);
			break;
		case RALLY_ID_VIETNAM:
			rallyName = mContext.getResources().getString(R.string.rally_name_vietnam);
			break;
		case RALLY_ID_OKHOTSK:
			rallyName = mContext.getResources().getString(R.string.rally_name_okhotsk);
			break;
		case RALLY_ID_MOON:
			rallyName = mContext.getResources().getString(R.string.rally_name_moon);
			break;
		case RALLY_ID_88ASC:
			rallyName = mContext.getResources().getString(R.string.rally_name_shikoku88asc);
			break;
		case RALLY_ID_88DESC:
			rallyName = mContext.getResources().getString(R.string.rally_name_shikoku88desc);
			break;
		case RALLY_ID_USA:
			rallyName = mContext.getResources().getString(R.string.rally_name_usa);
			break;
		default:
			break;
		}
	
		return rallyName;
	}
	
	/**
	 * ラリーデータの初期化
	 */
	public void init() {
		// Restarts the run from now. endTime becomes the epoch rather than null.
		nowDistance = 0;
		status = RALLY_STATUS_NOTFINISH;
		startTime = new Date(System.currentTimeMillis());
		endTime = new Date(0);
	}

}
