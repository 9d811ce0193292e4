/*
 * Exposes training sessions, their recorded locations, rally records and a few stored settings
 * through a content provider. A static UriMatcher maps each URI shape to an integer code, and
 * every operation switches on that code. Table rows go through the SQLite helper, with a
 * projection map limiting the readable columns, while preference URIs are answered from the
 * settings object and wrapped in an in-memory cursor for reads. Writes run inside a transaction on
 * the writable database and notify observers of the affected URI, and single-item URIs carry the
 * row id as a path segment spliced into the WHERE clause.
 */
package com.syrotro.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.db.DietDbHelper;
import com.syrotro.settings.GeneralSettings;

import java.util.HashMap;

public class TrainProvider extends ContentProvider {
    /** デバッグ用ログ */
    private static final String TAG = TrainProvider.class.getSimpleName();

    /** オーソリティ */
    public static final String AUTHORITY = "com.syrotro.smarttraining.trainingprovider";

    /** MimeItem */
    public static final String MIME_ITEM = "vnd.awwa.trains";

    /** タイプ文字列、マルチプル */
    public static final String MIME_TYPE_MULTIPLE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/" + MIME_ITEM;

    /** タイプ文字列、シングル */
    public static final String MIME_TYPE_SINGLE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/" + MIME_ITEM;

    /** MimeDir Prefix */
    // vnd.android.cursor.dir
    public static final String MIME_DIR_PREFIX = ContentResolver.CURSOR_DIR_BASE_TYPE;
    // vnd.android.cursor.item
    public static final String MIME_ITEM_PREFIX = ContentResolver.CURSOR_ITEM_BASE_TYPE;

    // Path
    /** パス マルチ */
    public static final String PATH_MULTIPLE_TRAIN = "trains";
    /**
     * Used only to build CONTENT_URI_LOCATION; the matcher writes the same segment literally.
     */
    public static final String PATH_MULTIPLE_LOCATION = "locations";
    /** パス マルチ */
    public static final String PATH_MULTIPLE_RALLY = "rallies";
    /** パス マルチ */
    public static final String PATH_MULTIPLE_WEIGHT = "weights";
    /** パス マルチ */
    public static final String PATH_MULTIPLE_PREFERENCE = "preferences";
    /** パス シングル */
    public static final String PATH_SINGLE_TRAIN = "trains/#";
    /**
     * Registered after trains/#/, so trains/{train}/locations/{id} matches as LOCATION, a code
     * that only update handles.
     */
    public static final String PATH_SINGLE_LOCATION = "locations/#";
    /** パス シングル */
    public static final String PATH_SINGLE_RALLY = "rallies/#";
    /** パス シングル */
    public static final String PATH_SINGLE_WEIGHT = "weights/#";
    /** パス シングル */
    public static final String PATH_SINGLE_PREFERENCE = "preferences/*";

    /**
     * insert appends the new row id to this URI; for example, row 12 gives .../trains/12, which
     * the matcher resolves as TRAIN.
     */
    public static final Uri CONTENT_URI_TRAIN = Uri.parse("content://"
            + AUTHORITY + "/" + PATH_MULTIPLE_TRAIN);
    public static final Uri CONTENT_URI_LOCATION = Uri.parse("content://"
            + AUTHORITY + "/" + PATH_MULTIPLE_TRAIN + "/#/" + PATH_MULTIPLE_LOCATION);

    /**
     * RALLY追加 CONTENT URI マルチ
     */
    public static final Uri CONTENT_URI_RALLY = Uri.parse("content://"
            + AUTHORITY + "/" + PATH_MULTIPLE_RALLY);

    /** WEIGHT追加 CONTENT URI マルチ */
    public static final Uri CONTENT_URI_WEIGHT = Uri
            .parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE_WEIGHT);
    /** Preference追加 CONTENT URI マルチ */
    public static final Uri CONTENT_URI_PREFERENCE = Uri
            .parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE_PREFERENCE);

    /** デフォルトソートオーダ ： ID↑ */
    public static final String DEFAULT_SORT_ORDER = "_ID";

    /** アクション マルチ */
    private static final int TRAINS = 1;
    /**
     * These are the values the UriMatcher returns and that every switch below branches on, so they
     * must stay distinct.
     */
    private static final int TRAIN = 2;
    private static final int LOCATIONS = 3;
    private static final int LOCATION = 10;

    /** RALLY追加 アクション マルチ */
    private static final int RALLIES = 4;
    private static final int RALLY = 5;

    /** Preference追加 アクション マルチ */
    private static final int PREFERENCES = 8;
    private static final int PREFERENCE = 9;
    /**
     * The static block below replaces this instance before registering patterns. Because the field
     * is public and non-final, any code can add patterns to the shared matcher.
     */
    public static UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * SQLiteQueryBuilder maps each requested column through this map. Every entry here maps a name
     * to itself, so the map acts as a whitelist, and requesting a column missing from it makes the
     * query throw.
     */
    public static HashMap<String, String> PROJECTION_MAP_TRAIN = new HashMap<String, String>();
    public static HashMap<String, String> PROJECTION_MAP_LOCATION = new HashMap<String, String>();
    /** RALLY Projection Map追加 */
    public static HashMap<String, String> PROJECTION_MAP_RALLY = new HashMap<String, String>();
    /** WEIGHT Projection Map追加 */
    public static HashMap<String, String> PROJECTION_MAP_WEIGHT = new HashMap<String, String>();
    /** PREFERENCE Projection Map追加 */
    public static HashMap<String, String> PROJECTION_MAP_PREFERENCE = new HashMap<String, String>();
    static {

        // '#' matches one numeric segment and '*' any single segment. So trains/5 is TRAIN,
        // trains/abc matches nothing, and preferences/anything is PREFERENCE.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // マルチ 一覧
        URI_MATCHER.addURI(AUTHORITY, PATH_MULTIPLE_TRAIN, TRAINS);

        // シングル 一件のみ
        URI_MATCHER.addURI(AUTHORITY, PATH_SINGLE_TRAIN, TRAIN);

        // マルチ 一覧
        URI_MATCHER.addURI(AUTHORITY, PATH_MULTIPLE_TRAIN+"/#/locations", LOCATIONS);
        // シングル 一件のみ
        URI_MATCHER.addURI(AUTHORITY, PATH_MULTIPLE_TRAIN+"/#/"+PATH_SINGLE_LOCATION, LOCATION);

        // マルチ 一覧
        URI_MATCHER.addURI(AUTHORITY, PATH_MULTIPLE_RALLY, RALLIES);

        // シングル 一件のみ
        URI_MATCHER.addURI(AUTHORITY, PATH_SINGLE_RALLY, RALLY);

        /**
         * RALLY追加
         */
        // マルチ 一覧
        URI_MATCHER.addURI(AUTHORITY, PATH_MULTIPLE_RALLY, RALLIES);
        // シングル 一件のみ
        URI_MATCHER.addURI(AUTHORITY, PATH_SINGLE_RALLY, RALLY);

        /**
         * PREFERENCE追加
         */
        // マルチ 一覧
        URI_MATCHER.addURI(AUTHORITY, PATH_MULTIPLE_PREFERENCE, PREFERENCES);
        // シングル 一件のみ
        URI_MATCHER.addURI(AUTHORITY, PATH_SINGLE_PREFERENCE, PREFERENCE);

        //カウントを追加
        PROJECTION_MAP_TRAIN = new HashMap<String, String>();
        // _count and rowid are listed so callers may request them alongside the table columns.
        PROJECTION_MAP_TRAIN.put("_id", "_id");
        PROJECTION_MAP_TRAIN.put("_count", "_count");
        PROJECTION_MAP_TRAIN.put("start_time",
                "start_time");
        PROJECTION_MAP_TRAIN.put("end_time",
                "end_time");
        PROJECTION_MAP_TRAIN.put("counts",
                "counts");
        PROJECTION_MAP_TRAIN.put("start_plaece",
                "start_plaece");
        PROJECTION_MAP_TRAIN.put("end_place",
                "end_place");
        PROJECTION_MAP_TRAIN.put("distance",
                "distance");
        PROJECTION_MAP_TRAIN.put("average_speed",
                "average_speed");
        PROJECTION_MAP_TRAIN.put("send_flag",
                "send_flag");

        PROJECTION_MAP_TRAIN.put("time_span",
                "time_span");
        PROJECTION_MAP_TRAIN.put("train_type",
                "train_type");
        PROJECTION_MAP_TRAIN.put("calories",
                "calories");
        PROJECTION_MAP_TRAIN.put("weight",
                "weight");
        PROJECTION_MAP_TRAIN.put("status",
                "status");
        PROJECTION_MAP_TRAIN.put("map_url",
                "map_url");
        PROJECTION_MAP_TRAIN.put("rally_id",
                "rally_id");
        PROJECTION_MAP_TRAIN.put("con_flag",
                "con_flag");
        PROJECTION_MAP_TRAIN.put("rowid",
                "rowid");

        // A fresh map replaces the one created by the field initializer before it is filled,
        // whereas the rally and preference maps are filled in place.
        PROJECTION_MAP_LOCATION = new HashMap<String, String>();
        PROJECTION_MAP_LOCATION.put("_id", "_id");
        PROJECTION_MAP_LOCATION.put("_count", "_count");
        PROJECTION_MAP_LOCATION.put("train_id",
                "train_id");
        PROJECTION_MAP_LOCATION.put("timestamp",
                "timestamp");
        PROJECTION_MAP_LOCATION.put("latitude",
                "latitude");
        PROJECTION_MAP_LOCATION.put("longitude",
                "longitude");
        PROJECTION_MAP_LOCATION.put("altitude",
                "altitude");
        PROJECTION_MAP_LOCATION.put("speed",
                "speed");

        PROJECTION_MAP_LOCATION.put("distance",
                "distance");
        PROJECTION_MAP_LOCATION.put("train_type",
                "train_type");
        PROJECTION_MAP_LOCATION.put("heartrate",
                "heartrate");
        PROJECTION_MAP_LOCATION.put("cadence",
                "cadence");
        PROJECTION_MAP_LOCATION.put("con_flag",
                "con_flag");
        PROJECTION_MAP_LOCATION.put("parent_rowid",
                "parent_rowid");

        /** RALLY Projection Map追加 */
        PROJECTION_MAP_RALLY.put("_id", "_id");
        PROJECTION_MAP_RALLY.put("rally_id", "rally_id");
        PROJECTION_MAP_RALLY.put("status", "status");
        PROJECTION_MAP_RALLY.put("now_distance",
                "now_distance");
        PROJECTION_MAP_RALLY.put("start_time",
                "start_time");
        PROJECTION_MAP_RALLY.put("end_time",
                "end_time");
        PROJECTION_MAP_RALLY.put("train_type",
                "train_type");
        PROJECTION_MAP_RALLY.put("con_flag",
                "con_flag");
        PROJECTION_MAP_RALLY.put("rowid", "rowid");

        /** PREFERENCES Projection Map追加 */
        PROJECTION_MAP_PREFERENCE.put("key", "key");
        PROJECTION_MAP_PREFERENCE.put("value", "value");
    }

    /** SQLite Helper */
    private DietDbHelper dietDbHelper;
    /** Setting Instance */
    private GeneralSettings settings;


    /** 自己情報 */
    private final TrainProvider self = this;

    /**
     * The settings singleton and the helper are created here, but no database is opened; query,
     * insert, update and delete each ask the helper for a database when they run. Returning true
     * reports a successful start.
     */
    @Override
    public boolean onCreate() {
        boolean result = true;
        settings = GeneralSettings.getInstance(getContext());
        dietDbHelper = new DietDbHelper(getContext());

        return result;
    }

    @Override
    public String getType(Uri uri) {

        String result = null;

        // Only TRAINS and TRAIN have MIME types; any other code, including matched location, rally
        // and preference URIs, makes this throw.
        int getType = URI_MATCHER.match(uri);

        switch (getType) {
        case TRAINS: // マルチの場合
            result = MIME_TYPE_MULTIPLE;
            break;
        case TRAIN: // シングルの場合
            result = MIME_TYPE_SINGLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // データベースオープン
        SQLiteDatabase db = dietDbHelper.getReadableDatabase();

        // The builder serves only table URIs and the MatrixCursor only preference URIs; both are
        // created up front so the first switch can fill whichever applies.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String[] cols = new String[] { "key",
                "value" };
        /** 設定値を返却するためのCursor */
        MatrixCursor mc = new MatrixCursor(cols);

        // URIマッチング
        switch (URI_MATCHER.match(uri)) {

        // No WHERE clause is added, so the caller's selection alone filters the rows.
        case TRAINS: // マルチの場合
            // テーブル
            qb.setTables("T_TRAIN");
            // プロジェクションマップ
            qb.setProjectionMap(PROJECTION_MAP_TRAIN);
            break;

        // For .../trains/5 the path segments are trains and 5, so this appends _id=5, which the
        // builder ANDs with any caller selection.
        case TRAIN: // シングルの場合
            // テーブル
            qb.setTables("T_TRAIN");
            // プロジェクションマップ
            qb.setProjectionMap(PROJECTION_MAP_TRAIN);
            // wキー ID
            qb.appendWhere("_id" + "="
                    + uri.getPathSegments().get(1));
            break;
        // For .../trains/7/locations segment 1 is 7, which limits results to locations whose
        // train_id is 7.
        case LOCATIONS: // マルチの場合
            // テーブル
            qb.setTables("T_LOCATION");
            // プロジェクションマップ
            qb.setProjectionMap(PROJECTION_MAP_LOCATION);
            // wキー ID
            qb.appendWhere("train_id" + "="
                    + uri.getPathSegments().get(1));
            break;

        /**
         * RALLY追加
         */
        case RALLIES:
            // テーブル
            qb.setTables("T_RALLY");
            // プロジェクションマップ
            qb.setProjectionMap(PROJECTION_MAP_RALLY);
            break;

        /**
         * 逐次取得用
         */
        case PREFERENCES:
            // These five keys are returned in this order whatever projection, selection or sort
            // order the caller passed.
            mc.addRow(new String[] { "pref_key_rally_uname",
                            settings.getRallyUserName()});
            mc.addRow(new String[] { "pref_key_rally_twitter",
                            settings.getRallyTwitter()});
            mc.addRow(new String[] { "pref_key_facebook_username",
                            settings.getRallyFacebookUserName()});
            mc.addRow(new String[] { "pref_key_rally_fav",
                            settings.getRallyFavorite()});
            mc.addRow(new String[] { "pref_key_rally_uuid",
                            settings.getRallyUuid()});
            break;
        case PREFERENCE:
            // The key is the raw segment after preferences/ and is passed unchanged to
            // settings.getString. The cursor holds that single key and value pair.
            String key = uri.getPathSegments().get(1);
            String val = settings.getString(key);
            mc.addRow(new String[] { key, val});
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // ソート
        String orderBy = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER
                : sortOrder;

        // Every code the first switch accepts has a branch here, and unknown URIs already threw
        // there, so c is set before setNotificationUri. The default _ID order applies only to the
        // SQL branches; preference rows keep the order they were added in.
        Cursor c = null;
        // ソートオーダ
        switch (URI_MATCHER.match(uri)) {
        case PREFERENCE:
        case PREFERENCES:
            c = mc;
            break;
        case TRAIN:
        case TRAINS:
        case LOCATIONS:
        /**
         * RALLY追加
         */
        case RALLIES:
            // No GROUP BY or HAVING is used; orderBy is the caller's sortOrder unless that was
            // empty.
            c = qb.query(db, projection, selection, selectionArgs,
                    null, null, orderBy);
            break;
        default:
            break;
        }

        // 変更通知先を指定
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }


    /**
     * Only a single-train URI is accepted. Its row and every location row with the same train_id
     * are removed in one transaction, so they disappear together or not at all. The returned count
     * covers only T_TRAIN rows, for example 1 even when 200 locations went with it. The caller's
     * selection and arguments are ignored.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = null;

        try {
            // database設定
            db = dietDbHelper.getWritableDatabase();
            // トランザクション開始
            db.beginTransaction();

            switch (URI_MATCHER.match(uri)) {
            // シングルの場合
            case TRAIN:
                String segment = uri.getPathSegments().get(1);
                count = db.delete("T_TRAIN", "_id" + "="
                                + segment, null);
                db.delete("T_LOCATION",
                        "train_id" + "=" + segment, null);
                // 削除された場合、通知を出す
                getContext().getContentResolver().notifyChange(uri, null);
                // The transaction is marked successful only after both deletes; the commit itself
                // happens in endTransaction in the finally block, after observers have been
                // notified.
                db.setTransactionSuccessful();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {

            // Ending a transaction that was never marked successful rolls it back. An unknown URI
            // therefore changes nothing. The helper keeps the database open for later calls.
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        return count;
    }

    /**
     * Copies the values so the caller's object is left as it was, inserts into the table for
     * TRAINS or LOCATIONS, and returns the new row's URI. An unknown URI throws before the
     * transaction is marked successful, so it rolls back.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        Uri resultUri = null;
        SQLiteDatabase db = null;
        try {
            // contentValue のフィルタリング
            ContentValues values = null;
            if (initialValues != null) {
                values = new ContentValues(initialValues);
            } else {
                values = new ContentValues();
            }
            // database設定
            db = dietDbHelper.getWritableDatabase();
            // トランザクション開始
            db.beginTransaction();
            long rowId = 0;

            // URI と テーブル適切化
            switch (URI_MATCHER.match(uri)) {
            // マルチ場合
            case TRAINS:
                rowId = db.insert("T_TRAIN", null, values);
                resultUri = CONTENT_URI_TRAIN;
                break;
            case LOCATIONS:
                // The result keeps the caller's URI, so a row inserted via .../trains/7/locations
                // with id 42 becomes .../trains/7/locations/42. The 7 is not written into the row,
                // so train_id has to come from the values.
                rowId = db.insert("T_LOCATION", null, values);
                resultUri = uri;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // The transaction is marked successful even when db.insert reports failure with -1. In
            // that case nothing was written, and the method skips the return below and throws
            // SQLException.
            db.setTransactionSuccessful();
            // 正しく挿入されたら、レコードのIDを返す
            if (rowId > 0) {

                // Observers of the row URI are notified here, before the finally block commits.
                resultUri = ContentUris.withAppendedId(resultUri, rowId);
                // 挿入された場合、通知を出す
                getContext().getContentResolver().notifyChange(resultUri, null);
                return resultUri;
            }

        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        // Reached only when rowId is not positive, so resultUri still names the base URI without
        // an id.
        throw new SQLException("Failed to insert row into " + resultUri);
    }

    /**
     * Each branch updates one table by the id in the path, except RALLIES, which uses the caller's
     * selection, and PREFERENCE, which writes to the settings object instead of the database.
     * Every accepted URI notifies observers and commits, even when nothing changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        int count = 0;
        SQLiteDatabase db = null;
        try {
            // database設定
            db = dietDbHelper.getWritableDatabase();
            // トランザクション開始
            db.beginTransaction();

            // update
            switch (URI_MATCHER.match(uri)) {

            case TRAIN:
                String lastSegment = uri.getPathSegments().get(1);
                count = db.update("T_TRAIN", values, "_id" + "="
                                + lastSegment, null);
                break;
            case LOCATION:
                // For .../trains/7/locations/42 the segments are trains, 7, locations and 42, so
                // index 3 selects _id=42; the train id 7 is not checked against the row.
                String trackLocationId = uri.getPathSegments().get(3);
                count = db.update("T_LOCATION", values, "_id" + "="
                                + trackLocationId, null);
                break;
            /**
             * RALLY更新追加
             */
            case RALLY:
                String lastRallySegment = uri.getPathSegments().get(1);
                count = db.update("T_RALLY", values, "_id" + "="
                                + lastRallySegment, null);
                break;
            case RALLIES:
                count = db.update("T_RALLY", values, selection, selectionArgs);
                break;
            // The key must match one of five names exactly. An unknown key updates nothing and
            // returns 0, yet observers are still notified. Only the value entry of values is read.
            case PREFERENCE:
                // 1 key
                String prefKey = uri.getPathSegments().get(1);
                // 2 val
                String prefValue = values
                        .getAsString("value");

                // 1Key(Key) 2Key(value)
                if (prefKey.equals("pref_key_rally_uuid")) {
                    settings.setRallyUuid(prefValue);
                    count++;
                }
                if (prefKey.equals("pref_key_rally_uname")) {
                    settings.setRallyUserName(prefValue);
                    count++;
                }
                if (prefKey.equals("pref_key_rally_twitter")) {
                    settings.setRallyTwitter(prefValue);
                    count++;
                }
                if (prefKey.equals("pref_key_facebook_username")) {
                    settings.setRallyFacebookUserName(prefValue);
                    count++;
                }

                if (prefKey.equals("pref_key_rally_fav")) {
                    settings.setRallyFavorite(prefValue);
                    count++;
                }

                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // 変更された場合、通知を出す
            getContext().getContentResolver().notifyChange(uri, null);
            // The database transaction commits here for PREFERENCE too, though those writes went
            // to the settings object and are outside it.
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        return count;
    }
}
