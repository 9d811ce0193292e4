/*
 * Moves training records, their locations, rally records and preferences between the local
 * database and a remote store reached through FusionRemoteTrainingDao, in both directions. Each
 * public method builds its own FusionRemoteTrainingDao and, where needed, a DietDbHelper or
 * ContentResolver on every call, and most are static synchronized, so those passes run one at a
 * time per class. A local training row is linked to its remote copy by its rowid column, and
 * con_flag is set to 1 once that link exists. Location rows point at the remote training through
 * parent_rowid. Local writes made through the ContentResolver use URIs passed through
 * DietDataOperations.addCallerIsSyncAdapterParameter, and progress is reported through broadcasts
 * built by SyncProgressReceiver.getProgressIntent.
 */
package com.syrotro.sync;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syrotro.common.exception.UnauthorizedException;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.utils.Log;
import com.syrotro.data.LocationData;
import com.syrotro.data.RallyData;
import com.syrotro.data.TrainingData;
import com.syrotro.db.DietDataOperations;
import com.syrotro.db.DietDbHelper;
import com.syrotro.export.FusionRemoteTrainingDao;
import com.syrotro.provider.TrainProvider;
import com.syrotro.settings.GeneralSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of sync operations; callers use the static methods directly, and nothing here
 * needs to run first except that the remote store may need initialize before other calls.
 */
public class ContentManager {
	
    private static final String TAG = ContentManager.class.getSimpleName();

	private final ContentManager self = this;

	/**
	 * Keys that syncPreference merges with the remote store. The first five are copied back as
	 * text. The remaining seven come from GeneralSettings.getKeyRallyClearedNum, and
	 * syncPreference writes each of those back with setInt.
	 */
	static String[] SUPPORTED_PREF_KEYS = { "pref_key_rally_uuid",
		"pref_key_rally_uname",
		"pref_key_rally_twitter",
		"pref_key_facebook_username",
		"pref_key_rally_fav",
		GeneralSettings.getKeyRallyClearedNum(0),
		GeneralSettings.getKeyRallyClearedNum(6),
		GeneralSettings.getKeyRallyClearedNum(1),
		GeneralSettings.getKeyRallyClearedNum(2),
		GeneralSettings.getKeyRallyClearedNum(3),
		GeneralSettings.getKeyRallyClearedNum(4),
		GeneralSettings.getKeyRallyClearedNum(5) };

    /**
     * Updates one local training row addressed by its local _id, appended to CONTENT_URI_TRAIN as
     * the last path segment, with content values built from data.
     */
    private static void updateTrainingDataBlocking(Context context, ContentResolver cr, TrainingData data, long id) {
    	Uri url = Uri.parse(TrainProvider.CONTENT_URI_TRAIN.toString() + "/" + id);
		cr.update(DietDataOperations.addCallerIsSyncAdapterParameter(url), DietDataOperations.getContentValuesUpdateTraining(data), null, null);
    }

    private static void deleteTrainingDataBlocking(Context context, ContentResolver cr, long id) {
    	Uri url = Uri.parse(TrainProvider.CONTENT_URI_TRAIN.toString() + "/" + id);
		cr.delete(DietDataOperations.addCallerIsSyncAdapterParameter(url), null, null);
    }
    
    /**
     * Returns the URI the provider gives the new row; storeLocalTrainingData reads the new local
     * id out of it.
     */
    private static Uri addTrainingDataBlocking(Context context, ContentResolver cr, TrainingData data) {
        return cr.insert(DietDataOperations.addCallerIsSyncAdapterParameter(TrainProvider.CONTENT_URI_TRAIN), DietDataOperations.getContentValuesInsertTraining(data));
    }
    
    private static void updateLocationDataBlocking(Context context, ContentResolver cr, LocationData location, int id) {
    	Uri url = Uri.parse(TrainProvider.CONTENT_URI_TRAIN.toString() + "/" + location.getTrainId() + "/" +
				"locations" + "/" + id);
		cr.update(DietDataOperations.addCallerIsSyncAdapterParameter(url), DietDataOperations.getContentValuesUpdateLocation(location), null, null);
    }
    
    private static void updateRallyDataBlocking(Context context, ContentResolver cr, RallyData data, long id) {
    	Uri url = Uri.parse(TrainProvider.CONTENT_URI_RALLY.toString() + "/" + id);
		cr.update(DietDataOperations.addCallerIsSyncAdapterParameter(url), DietDataOperations.getContentValuesUpdateRally(data), null, null);
    }

    /**
     * The insert URI nests under the parent training, so loc.getTrainId() must already hold the
     * local training id; insertLocalLocationData sets it before calling.
     */
    private static void addLocationDataBlocking(Context context, ContentResolver cr, LocationData loc) {
    	Uri url = Uri.parse(TrainProvider.CONTENT_URI_TRAIN.toString() + "/" + loc.getTrainId() + "/" + "locations");
		cr.insert(DietDataOperations.addCallerIsSyncAdapterParameter(url), DietDataOperations.getContentValuesInsertLocation(loc));    	
    }
    
	/**
	 * リモートストレージを初期化
	 * @throws IOException 
	 * @throws UnauthorizedException 
	 */
	public static synchronized void initialize(Context context) throws UnauthorizedException, IOException {
		// Reports one step of one (1 of 1) before the remote initialisation, so listeners see the
		// phase even if the remote call then throws.
		Intent intent = SyncProgressReceiver.getProgressIntent(1, "INITIALIZE", 1, 1);
		context.sendBroadcast(intent);

		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(context);
		ftDao.initialize();
	}

	/**
	 * 指定されたトレーニングデータをリモートストレージに新規登録
	 * @param _context
	 * @param trainId
	 * @return 挿入されたレコードのrowid
	 * @throws IOException 
	 * @throws OperationCanceledException 
	 * @throws AuthenticatorException 
	 * @throws UnauthorizedException 
	 */
	public static synchronized int storeRemoteTrainingData(Context _context, int trainId) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
		
		// Uploads one local training. The remote insert comes first because its returned rowId
		// must be written back into both the training row and its locations.
		TrainingData trainingData = DietDataOperations.getTrainingData(_context, trainId);
		
		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);

		// insert training
		int rowId = ftDao.insertTrainingData(trainingData);

		// transmit inserted training rowId to local
		DietDbHelper dbh = new DietDbHelper(_context);
		ContentValues cvTrain = new ContentValues();
		cvTrain.put("con_flag", 1);
		cvTrain.put("rowid", rowId);
		String[] paramsTrain = { String.valueOf(trainId) };
		// Matches the local training row by its _id, so only the row given by trainId gets
		// con_flag 1 and the remote rowid.
		dbh.updateTrainingData(cvTrain, "_id" + " = ?", paramsTrain);
		
		// update location
		ContentValues cvLocation = new ContentValues();
		cvLocation.put("con_flag", 1);
		// Locations get parent_rowid set locally before the training is read again below, so the
		// location list sent to the remote store already points at the new remote training row.
		cvLocation.put("parent_rowid", rowId);
		String[] trainIdArgs = { String.valueOf(trainId) };			
		dbh.updateLocation(cvLocation, "train_id" + " = ?", trainIdArgs);

		// register location
		ftDao.insertLocationDataList(DietDataOperations.getTrainingData(_context, trainId).locations);
		
		// The returned value is the remote rowid, not a count, and it is the same value now stored
		// in the local row.
		return rowId;
	}

	/** 
	 * リモートとローカルのトレーニングデータをマージ
	 * ・同じ開始時刻のレコードが両方にある => そのまま
	 * ・ローカルのみで同期済み => ローカルから削除
	 * ・ローカルのみで未同期 => リモートにinsert
	 * ・リモートのみのレコードはローカルに反映
	 * 
	 * @param context
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException 
	 */
	public static synchronized void syncTrainingData(Context context) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        Log.d("SmartTraining", "---------------------");
		
		// ローカルハンドラ
		DietDbHelper dbh = new DietDbHelper(context);

		// リモートハンドラ
		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(context);
			
        // remote lookup table of train
        ContentResolver cr = context.getContentResolver();
        // Remote trainings are keyed by start time in milliseconds, and that start time is the
        // only matching key. Two records with the same start time count as one and are left as
        // they are.
        Map<Long, TrainingData> mapRemote = ftDao.getAllTrainingData();
        Log.d("SmartTraining", "mapRemote.size() " + mapRemote.size());

        ArrayList<TrainingData> listLocal = DietDataOperations.getTrainingDataList(context);
        Log.d("SmartTraining", "listLocal.size() " + listLocal.size());	
        
        List<TrainingData> listDeleteLocal = new ArrayList<TrainingData>();
        ArrayList<TrainingData> listInsertRemote = new ArrayList<TrainingData>();

        ArrayList<LocationData> listImportLocation = new ArrayList<LocationData>();
        
        // トレーニングデータマージ
        // ローカルレコードの検索
        int sizeLocal = listLocal.size();
        int cnt = 0; 
        for (TrainingData localData: listLocal) {
            // A local row whose start time has no remote match either was deleted remotely or was
            // never uploaded. con_flag decides which: 1 sends it to local deletion and 0 queues it
            // for remote insert.
            TrainingData remoteData = mapRemote.get(localData.getStartTime().getTime());
            if (remoteData != null) {
                // Removing matched entries leaves mapRemote holding only remote-only trainings,
                // which the loop further down inserts locally.
                mapRemote.remove(localData.getStartTime().getTime());
            } else {
            	if (localData.getConFlag() == 1) {
            		// remoteでdeleteされたならlocalも消す
                	listDeleteLocal.add(localData);
            	} else {
            		// 新規レコードならremoteにinsert
            	    listInsertRemote.add(localData);
            	}
            }
			// The count is sent before it is incremented, so with three local rows the broadcasts
			// report 0, 1 and 2 of 3.
			Intent intent = SyncProgressReceiver.getProgressIntent(1, "T_TRAIN INS", sizeLocal, cnt);
			context.sendBroadcast(intent);
			cnt ++;
        }
        
        // mapRemoteに残った要素はローカルになくリモートにあるもの
        Log.d("SmartTraining", "local insert records " + mapRemote.size());
        // Remote-only trainings are inserted through DietDbHelper, not the provider. No locations
        // are fetched for them here; insertLocalLocationData loads those on demand.
        for (Map.Entry<Long, TrainingData> entry: mapRemote.entrySet()) {
        	TrainingData remoteData = entry.getValue();
        	// localにinsert
        	dbh.insertTraining(remoteData);
        }
        
        Log.d("SmartTraining", "listDeleteLocal size " + listDeleteLocal.size());
        // Deletes each row whose con_flag was 1 and that has no remote match. Deletion uses the
        // local _id.
        for (int i = 0; i < listDeleteLocal.size(); i ++) {
			TrainingData data = listDeleteLocal.get(i);
            dbh.deleteTraining(data.getId());
        }
		
			// Sends all new trainings in one batch. The loop below pairs rowIdsTrain.get(i) with
			// listInsertRemote.get(i), so it relies on the returned ids being in the order the
			// list was sent.
			List<Integer> rowIdsTrain = ftDao.insertTrainingDataList(listInsertRemote);
		
			Log.d("SmartTraining", "rowIdsTrain.size() "+rowIdsTrain.size());
			
			cnt = 0; 
			for (int i = 0; i < listInsertRemote.size(); i ++) {
				// ローカルのconflagをONにする
				TrainingData dataInsertRemote = listInsertRemote.get(i);
				Integer newRowId = rowIdsTrain.get(i);
				dataInsertRemote.setRowId(newRowId);
				dataInsertRemote.setConFlag(1);
				// Writes the new rowid and con_flag 1 back through the provider, addressed by the
				// local _id.
				updateTrainingDataBlocking(context, cr, dataInsertRemote, dataInsertRemote.getId());
				
				// ローカルのTLOCATIONも変更
				int trainId = dataInsertRemote.getId();
				ContentValues cv = new ContentValues();
				cv.put("con_flag", 1);
				cv.put("parent_rowid", newRowId);
				dbh.updateLocation(cv, "train_id" + " = ?", new String[] { String.valueOf(trainId) });

				// リモートにアップしたローカルデータのlocation全件取得してつっこみまーす
				ArrayList<LocationData> locs = dbh.getLocationData(trainId);
				listImportLocation.addAll(locs);
				
				// progress
				Intent intent = SyncProgressReceiver.getProgressIntent(1, "T_TRAIN UPD", listInsertRemote.size(), cnt);
				context.sendBroadcast(intent);
				cnt ++;
			}
	        // All collected locations go out in a single batch after the loop. If an earlier step
	        // throws, none of them is uploaded, although the trainings already sent stay remote.
	        ftDao.insertLocationDataList(listImportLocation);
	}

	/**
	 * リモートデータをローカルと差分更新
	 * @return 更新したレコード数
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException 
	 */
	public static int updateRemoteTrainingDataPartial(Context _context, int trainId) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
		
		TrainingData trainingData = DietDataOperations.getTrainingData(_context, trainId);
		
		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);

		// The local row is read in full and handed to the DAO. The count it returns is passed
		// straight back to the caller.
		return ftDao.updateTrainingDataPartial(trainingData);
	}

	/**
	 * リモートストレージから指定したトレーニングデータを削除
	 * 
     * @param _context
     * @param trainId
     * @return 削除したレコード数
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException 
	 */
	public static synchronized int deleteRemoteTrainingData(Context _context, int trainId) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
		
		TrainingData trainingData = DietDataOperations.getTrainingData(_context, trainId);
		int affectedRows = 0;
		// A rowid of 0 means the training was never uploaded. Then only the local row is deleted
		// and 0 is returned.
		int rowId = trainingData.getRowId();
			if (rowId != 0) {
				FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);
				// proceed remote delete
				affectedRows = ftDao.deleteTrainingData(rowId);
				// Remote locations are removed by the parent training's remote rowid, matching the
				// parent_rowid written at upload.
				ftDao.deleteLocationData(rowId);
			}
			DietDbHelper dbh = new DietDbHelper(_context);
			// The local delete runs whether or not the row was remote, but only if the remote
			// deletes above did not throw.
			dbh.deleteTraining(trainId);
		return affectedRows;
	}
	
	/**
	 * 現在のユーザーのトレーニングデータをすべて削除
	 * リモートのtraining, locationを削除した後ローカルを削除する
	 * @param context
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException 
	 */
	public static void deleteRemoteTrainingDataAll(Context context) 
	throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(context);
		// The remote deletes run before the local one. An exception from either remote call
		// propagates before dbh.deleteTrainingAll, so local data then stays in place.
		ftDao.deleteTrainingData(null);
		ftDao.deleteLocationData(null);

		// すべてのレコードを削除
		DietDbHelper dbh = new DietDbHelper(context);
		dbh.deleteTrainingAll();
	}

	/**
	 * 指定したリモートトレーニングデータをローカルストレージに新規登録.
	 * 既存のデータがある場合はUPDATE
	 *
	 * @param _context
	 * @param offset
	 * @param limit
	 * @return リモートから取得したTrainingDataのリスト
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException 
	 */
	public static synchronized ArrayList<TrainingData> storeLocalTrainingData(Context _context, int offset, int limit) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
		
		ContentResolver cr = _context.getContentResolver();

		// リモートからデータ取得
		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);
		// Fetches one page of remote trainings, newest start time first, starting at offset and at
		// most limit long, as the DAO applies these values.
		ArrayList<TrainingData> listRemote = ftDao.selectTrainDataList(offset, limit, "start_time", "DESC");

		// ローカルに上書き
		for (int i = 0; i < listRemote.size(); i ++) {
			TrainingData dataRemote = listRemote.get(i);
			// A result of -1 means no local row holds this remote rowid yet, so the record is
			// inserted; otherwise the existing local row with that id is overwritten.
			long id = DietDataOperations.getTrainIdByRowId(_context, dataRemote.getRowId());	
			if (id == -1) {
				Uri uri = addTrainingDataBlocking(_context, cr, dataRemote);
				// Takes the second path segment of the returned URI as the new local _id and
				// stores it on the returned object. An insert URI with a different shape would
				// break this parse.
				dataRemote.setId(Integer.valueOf((String)uri.getPathSegments().get(1)));
			} else {
				updateTrainingDataBlocking(_context, cr, dataRemote, id);
			}
		}
		return listRemote;
	}

	/** リモートのロケーションを取得してローカルに上書き
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException */
	public static synchronized ArrayList<LocationData> insertLocalLocationData(Context _context, int trainId) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
		
		ArrayList<LocationData> list = new ArrayList<LocationData>();
		
		TrainingData trainDataLocal = DietDataOperations.getTrainingData(_context, trainId);	
		// Remote locations are looked up by the parent training's remote rowid. A training with
		// rowid 0 has no remote link, so the method returns the empty list.
		int parentRowId = trainDataLocal.getRowId();
		if (parentRowId == 0) {
			// rowIDを持っていないと参照できない
			return list;
		}

		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);
		ArrayList<LocationData> listRemote = ftDao.selectLocationDataList(parentRowId);	

		// ローカルに追加 
		ContentResolver cr = _context.getContentResolver();
		for (int i = 0; i < listRemote.size(); i ++) {
			LocationData loc = listRemote.get(i);
			// Each remote location is re-pointed at the local training id, because
			// addLocationDataBlocking builds its insert URI from that value.
			loc.setTrainId(trainId);
			addLocationDataBlocking(_context, cr, loc);
		}
		
		// Returns the remote list itself, with train ids now set to the local id; the empty list
		// is used only on the early return above.
		return listRemote;
	}

	/**
	 * ユーザのランキングをマージ
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException 
	 */
	public static synchronized void syncRally(Context _context) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {

        ContentResolver cr = _context.getContentResolver();

        // remote lookup table of rally
        FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);
        // Remote rally records keyed by string. The loop below still scans every entry and
        // compares rallyId and trainType directly instead of looking up the key.
        HashMap<String, RallyData> mapRemote = ftDao.selectRallyDataMap();
        
        // local records rally list
        ArrayList<RallyData> listLocal = DietDataOperations.getRallyList(_context);

        // ベスト記録に対するマージ処理
        // rallyID, trainTypeが合致しているレコードを探す。なければinsert
		HashMap<String, RallyData> mapInsertRemote = new HashMap<String, RallyData>();
        ArrayList<RallyData> listUpdateRemote = new ArrayList<RallyData>();
		// i is incremented before the broadcast, so with four local records the progress reports 1
		// through 4 of 4.
		int i = 0;
		for (RallyData localData: listLocal) {
			i ++;
			// プログレス
			Intent intent = SyncProgressReceiver.getProgressIntent(1, "T_RALLY", listLocal.size(), i);
			_context.sendBroadcast(intent);

        	boolean foundInRemote = false;
        	// Each local record is compared with every remote record, so the work grows with the
        	// product of the two counts.
        	for (Map.Entry<String, RallyData> entry: mapRemote.entrySet()) {
        		RallyData remoteData = entry.getValue();

        		// localのレコードを探す
        		if (remoteData.getRallyId() == localData.getRallyId() &&
        			remoteData.getTrainType() == localData.getTrainType()) {
        			// remoteのレコードが存在した
        			foundInRemote = true;

        			// 検索されたなら両方存在してるってこと
        			
        			// 双方向マージ
        			// ローカルが自身のrowidを知らないなら教える
	            	int rowId = remoteData.getRowId();
      				// A local record with rowid 0 takes the remote rowid and con_flag 1 and is
      				// saved at once, linking it before the distances are compared.
      				if (localData.getRowId() == 0) {
    					localData.setRowId(rowId);
    					localData.setConFlag(1);
    					updateRallyDataBlocking(_context, cr, localData, localData.getId());
    				}
	            	
	            	// The larger nowDistance wins in either direction. With equal distances,
	            	// neither side's data changes. The local row is the one to write, whatever
	            	// _id the remote row carries.
	            	remoteData.setId(localData.getId());
	            	// Example: local 1200, remote 1500. The local record takes 1500 plus the
	            	// remote start time, end time and status, and is saved locally.
	            	if (remoteData.getNowDistance() > localData.getNowDistance()) {
						// リモートが大きかったらローカル更新
						localData.setNowDistance(remoteData.getNowDistance());
	    				localData.setStartTime(remoteData.getStartTime());
	    				localData.setEndTime(remoteData.getEndTime());
	    				localData.setStatus(remoteData.getStatus());
						localData.setConFlag(1);
						updateRallyDataBlocking(_context, cr, localData, localData.getId());
					} else if (remoteData.getNowDistance() < localData.getNowDistance()) {
						// ローカルが大きかったらリモート更新
						remoteData.setNowDistance(localData.getNowDistance());
						remoteData.setStartTime(localData.getStartTime());
						remoteData.setEndTime(localData.getEndTime());
						remoteData.setStatus(localData.getStatus());
						remoteData.setConFlag(1);
						// The larger local values are queued here and pushed to the remote store
						// in the loop near the end. The local row is rewritten now from
						// remoteData, which carries the local _id.
						listUpdateRemote.add(remoteData);
						updateRallyDataBlocking(_context, cr, remoteData, remoteData.getId());
					}        			        			
        		} 
        	}
        	
        	if (!foundInRemote) {
        		// Unmatched local records are collected under the DAO's own rally key so that
        		// importRallyDataMap can insert them in one call.
        		mapInsertRemote.put(FusionRemoteTrainingDao.getRallyMapKey(localData.getRallyId(), localData.getTrainType()), localData);
        	}
        }
        
        // リモートになかった分をリモートに登録
        ftDao.importRallyDataMap(mapInsertRemote);

		// con_flag is set only after importRallyDataMap returns, so a failed import leaves these
		// rows unflagged.
		for (Map.Entry<String, RallyData> entry: mapInsertRemote.entrySet()) {
			RallyData data = entry.getValue();
			data.setConFlag(1);
			updateRallyDataBlocking(_context, cr, data, data.getId());
		}

		// updateRemoteの分をリモートに反映
		for (RallyData data: listUpdateRemote) {
			// Each queued record is updated remotely first, then flagged locally, one record at a
			// time.
			ftDao.updateRallyData(data);
			data.setConFlag(1);
			updateRallyDataBlocking(_context, cr, data, data.getId());
		}
	}

	/**
	 * 指定したユーザのランキングデータを更新
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException 
	 */
	public static synchronized void updateRemoteRallyData(Context context, long rallyId, int trainType) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {

        ContentResolver cr = context.getContentResolver();

		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(context);
		// A null result means the remote store has no record for this rallyId and trainType, which
		// selects the insert branch below.
		RallyData dataRemote = ftDao.selectRallyData(rallyId, trainType);

        // local records rally list
        ArrayList<RallyData> listLocal = DietDataOperations.getRallyList(context);
        RallyData dataLocal = null;
        for (RallyData data : listLocal) {
        	// Uses the first local record with the same rallyId and trainType.
        	if (data.getRallyId() == rallyId && data.getTrainType() == trainType) {
        		dataLocal = data;
        		break;
        	}
        }
        
        // A missing local record is an unchecked IllegalArgumentException, thrown before any
        // remote write.
        if (dataLocal == null) {
        	// invalid params
        	throw new IllegalArgumentException("invalid params rallyId " + rallyId + ", trainType " + trainType);
        }
		
		// Unlike syncRally, no distances are compared: the local status, distance and times always
		// overwrite the remote record, or are inserted when none exists.
		if (dataRemote == null) {
			HashMap<String, RallyData> map = new HashMap<String, RallyData>();
			map.put(FusionRemoteTrainingDao.getRallyMapKey(rallyId, trainType), dataLocal);
			ftDao.importRallyDataMap(map);
			dataLocal.setConFlag(1);
			updateRallyDataBlocking(context, cr, dataLocal, dataLocal.getId());
		} else {
			// それ以外はリモートの更新
			dataRemote.setStatus(dataLocal.getStatus());
			dataRemote.setNowDistance(dataLocal.getNowDistance());
			dataRemote.setStartTime(dataLocal.getStartTime());
			dataRemote.setEndTime(dataLocal.getEndTime());
			ftDao.updateRallyData(dataRemote);
			dataLocal.setConFlag(1);
			updateRallyDataBlocking(context, cr, dataLocal, dataLocal.getId());
		}
	}

	/**
	 * ユーザーの環境設定をマージ
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException 
	 */
	public static synchronized void syncPreference(Context _context) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
		Intent intent = SyncProgressReceiver.getProgressIntent(1, "T_PREFERENCE", 1, 1);
		_context.sendBroadcast(intent);

        // get all preference records from remote
        FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);
        // A null value means the key is absent remotely, while an empty string means it is present
        // but blank; the two cases are handled differently below.
        HashMap<String, String> mapRemote = ftDao.selectPreferencesMap();
        HashMap<String, String> mapInsertRemote = new HashMap<String, String>();
        GeneralSettings settings = GeneralSettings.getInstance(_context);
        for (String key : SUPPORTED_PREF_KEYS) {

        	String valRemote = mapRemote.get(key);
            // The cleared numbers are kept with putInt; a count of 0 (none stored) reads "" like an
            // absent text.
            String valLocal = !key.startsWith("pref_key_rally_cleared_num_") ? settings.getString(key)
                : settings.getInt(key) == 0 ? "" : String.valueOf(settings.getInt(key));
        	// Absent keys are queued with the local value, even an empty one, for one batch insert
        	// after the loop.
        	if (valRemote == null) {
        		// remote側の設定が無ければinsertリストに保留
        		mapInsertRemote.put(key, valLocal);
        	} else if ((valRemote.equals(""))) {
        		// remote側が空文字なら更新
        		ftDao.updatePreference(key, valLocal);
        	} else {
        		// remote側を普遍とする
				if (key.equals("pref_key_rally_uuid") ||
					key.equals("pref_key_rally_uname") ||
					key.equals("pref_key_rally_twitter") ||
				    key.equals("pref_key_facebook_username") ||
				    key.equals("pref_key_rally_fav")) {
					// Otherwise the remote value wins. The five text keys are stored as strings;
					// every other supported key goes through Integer.valueOf, which throws
					// NumberFormatException on a non-numeric remote value.
					settings.setString(key, valRemote);
				} else {
        			// ここの設定は全てintの形式なので仮定しておく
					settings.setInt(key, Integer.valueOf(valRemote));
				}		    							
        	}
	    }
	    // 存在しない設定項目をinsert
	    ftDao.importPreferenceMap(mapInsertRemote);
	}

	/**
	 * remote側環境設定の単一レコードを更新
	 * @param _context
	 * @param key
	 * @param val
	 * @throws IOException 
     * @throws AuthenticatorException 
     * @throws OperationCanceledException 
	 * @throws UnauthorizedException 
	 */
	public static void updatePreference(Context _context, String key, String val) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
		// リモート設定更新
		FusionRemoteTrainingDao ftDao = new FusionRemoteTrainingDao(_context);
		// Works as an upsert: an update that changes zero rows means the key does not exist
		// remotely, so it is inserted instead.
		if (ftDao.updatePreference(key, val) == 0) {
			ftDao.insertPreference(key, val);
		}
	}
}
