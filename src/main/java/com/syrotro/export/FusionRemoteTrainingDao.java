/*
 * Reads and writes training, location, rally and preference rows in remote Fusion Tables by
 * building SQL text and sending it. Public methods build SQL from the templates with insertSql,
 * selectColumns, quote and ident, and get table ids from tableId. Every request goes through
 * request(), which renews the access token on a 401. Responses are decoded by FtSqlResponse or
 * FtResponseImport; select() turns rows into column-name maps, and the to* converters build data
 * objects from them. mAccessToken and mSettings are shared by all calls: renewed tokens and found
 * table ids are written back to settings.
 */
package com.syrotro.export;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.net.ParseException;
import android.text.TextUtils;

import com.syrotro.common.exception.UnauthorizedException;
import com.syrotro.common.export.FusionRemoteDaoBase;
import com.syrotro.common.sync.pojo.FtColumn;
import com.syrotro.common.sync.pojo.FtResponseImport;
import com.syrotro.common.sync.pojo.FtSqlResponse;
import com.syrotro.common.sync.pojo.FtTable;
import com.syrotro.common.utils.UIUtils;
import com.syrotro.data.LocationData;
import com.syrotro.data.RallyData;
import com.syrotro.data.TrainingData;
import com.syrotro.settings.GeneralSettings;
import com.syrotro.sync.pojo.FtLocationTable;
import com.syrotro.sync.pojo.FtPreferenceTable;
import com.syrotro.sync.pojo.FtRallyTable;
import com.syrotro.sync.pojo.FtTrainTable;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps trainings, their locations, rallies and preferences in the user's STSYN_ tables on Fusion
 * Tables. The table ids are kept in GeneralSettings; a missing id runs initialize() first. A
 * request answered with 401 gets a new access token once and is sent again.
 * <p>
 * SQL is built from the SQL_ templates. Every value goes through quote(); table ids and sort
 * arguments go through ident(). Fusion Tables updates and deletes single rows by ROWID only, so
 * row-wise work selects the ROWIDs first.
 */
public class FusionRemoteTrainingDao extends FusionRemoteDaoBase {

    private static final String TAG = FusionRemoteTrainingDao.class.getSimpleName();
    private final FusionRemoteTrainingDao self = this;

    // Web OAuth2 client (before ICS), as in PreferenceSyncExportActivity
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * Used with CLIENT_ID only on the pre-ICS path of request() to renew the access token.
     */
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    // テーブル一覧の1ページの件数
    private static final int MAX_RESULTS = 100;

    // SQL templates
    private static final String SQL_INSERT = "INSERT INTO %s (%s) VALUES (%s)";
    private static final String SQL_SELECT = "SELECT %s FROM %s";
    private static final String SQL_SELECT_WHERE = "SELECT %s FROM %s WHERE %s = %s";
    private static final String SQL_SELECT_WHERE2 = "SELECT %s FROM %s WHERE %s = %s AND %s = %s";
    /**
     * Fills, in order: selected columns, table id, sort column, direction, offset, limit.
     */
    private static final String SQL_SELECT_PAGE = "SELECT %s FROM %s ORDER BY %s %s OFFSET %s LIMIT %s";
    /**
     * UPDATE and DELETE match one row by ROWID, so callers that select by other columns fetch
     * ROWIDs with a SELECT first.
     */
    private static final String SQL_UPDATE = "UPDATE %s SET %s WHERE ROWID = %s";
    private static final String SQL_SET = "%s = %s";
    private static final String SQL_DELETE = "DELETE FROM %s WHERE ROWID = %s";
    private static final String SQL_DELETE_ALL = "DELETE FROM %s";

    // 特殊列 ROWID (レスポンスでは FtSqlResponse.ROWID)
    private static final String ROWID = "ROWID";

    /**
     * matches() requires the whole text to fit, so empty text and any space, quote or semicolon
     * are refused.
     */
    private static final Pattern IDENT = Pattern.compile("[A-Za-z0-9_-]+");

    /**
     * Source of the stored table ids and tokens; request() and initialize() write back to it.
     */
    private GeneralSettings mSettings;

    /**
     * No network here: the account and access token are only copied from settings into the
     * base-class fields.
     */
    public FusionRemoteTrainingDao(Context context) {
        super(context);
        mSettings = GeneralSettings.getInstance(context);
        mGoogleAccount = mSettings.getGoogleEmail();
        mAccessToken = mSettings.getGoogleOAuth2AccessToken();
    }

    /**
     * STSYN_ テーブルを検索し、なければ作成する. The ids are stored in GeneralSettings.
     *
     * @throws UnauthorizedException
     * @throws IOException
     */
    public void initialize() throws UnauthorizedException, IOException {
        // Lists the user's tables in pages of MAX_RESULTS; afterwards each table is looked up by
        // name in mTableMap. This uses mAccessToken directly rather than request(), so a 401 here
        // is not retried with a new token.
        loadTableIdsFromRemoteNext(mAccessToken, MAX_RESULTS, "");

        // All four tables are checked; each one not found is created, so after this all four ids
        // exist.
        FtTable[] tables = { new FtTrainTable(), new FtLocationTable(), new FtRallyTable(), new FtPreferenceTable() };
        for (FtTable table : tables) {
            String tableId = mTableMap.get(table.getName());
            if (tableId == null) {
                tableId = createTable(mAccessToken, table);
                mTableMap.put(table.getName(), tableId);
            }
            // Stored even when the table already existed, so settings always end up holding the
            // ids found remotely.
            setStoredTableId(table.getName(), tableId);
        }
    }

    // ---------------------------------------------------------------- T_TRAIN

    /**
     * トレーニングを1件登録
     *
     * @return 登録したレコードの rowid
     */
    public int insertTrainingData(TrainingData data) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        // values() holds every field; insertSql takes them in table column order.
        String sql = insertSql(new FtTrainTable(), values(data));
        String resJson = request(Operate.INSERT_ROW, null, sql);
        // The response carries the ROWID of the new row, which later updates and deletes need.
        return FtSqlResponse.decode(resJson).getSingleValueInt(FtSqlResponse.ROWID);
    }

    /**
     * トレーニングをまとめて登録
     *
     * @return 登録したレコードの rowid (list と同じ順)
     */
    public List<Integer> insertTrainingDataList(List<TrainingData> list) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        // An empty list returns at once, with no request.
        if (list.isEmpty()) {
            return new ArrayList<Integer>();
        }
        FtTrainTable table = new FtTrainTable();
        List<String> statements = new ArrayList<String>();
        for (TrainingData data : list) {
            statements.add(insertSql(table, values(data)));
        }
        // Statements are joined with ';' and sent as one request, e.g. two trainings give "INSERT
        // INTO t (...) VALUES (...);INSERT INTO t (...) VALUES (...)".
        String sql = TextUtils.join(";", statements);
        // The batch goes as a form body, "sql=" plus the UTF-8 URL-encoded SQL, and is also passed
        // as the request parameter.
        String body = "sql=" + URLEncoder.encode(sql, "UTF-8");
        String resJson = request(Operate.INSERT_ROWS, body, sql);
        return FtSqlResponse.decode(resJson).getListValueInt(FtSqlResponse.ROWID);
    }

    /**
     * 記録後に変わる項目 (歩数・距離・カロリー・地図URL・ラリー) を更新
     *
     * @return 更新したレコード数
     */
    public int updateTrainingDataPartial(TrainingData data) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        Map<String, Object> values = values(data);
        // Only these five columns are set; the other fields of data are ignored. data.getRowId()
        // must be the remote ROWID.
        String[] columns = { "counts", "distance", "calories", "map_url", "rally_id" };
        return updateRow(tableId(FtTrainTable.TABLE_NAME), data.getRowId(), values, columns);
    }

    /**
     * トレーニングを削除
     *
     * @param rowId null なら全件
     * @return 削除したレコード数 (全件の場合は -1)
     */
    public int deleteTrainingData(Integer rowId) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        // Passing null deletes every row in one DELETE statement.
        return deleteRow(tableId(FtTrainTable.TABLE_NAME), rowId);
    }

    /**
     * 全トレーニングを取得
     *
     * @return 開始時刻 (ms) をキーとするマップ
     */
    public HashMap<Long, TrainingData> getAllTrainingData() throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        FtTrainTable table = new FtTrainTable();
        String sql = String.format(SQL_SELECT, selectColumns(table), tableId(table.getName()));
        HashMap<Long, TrainingData> map = new HashMap<Long, TrainingData>();
        // Keyed by start time in ms, so two rows with the same start time keep only the one read
        // last.
        for (Map<String, String> row : select(sql)) {
            TrainingData data = toTrainingData(row);
            map.put(data.getStartTime().getTime(), data);
        }
        return map;
    }

    /**
     * トレーニングを並べ替えて1ページ分取得
     *
     * @param offset
     * @param limit
     * @param column 並べ替える列
     * @param direction ASC / DESC
     */
    public ArrayList<TrainingData> selectTrainDataList(int offset, int limit, String column, String direction) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        FtTrainTable table = new FtTrainTable();
        // For example, offset 20, limit 10, "start_time", "DESC" gives "... ORDER BY start_time
        // DESC OFFSET 20 LIMIT 10"; a column or direction with other characters makes ident throw
        // IllegalArgumentException.
        String sql = String.format(SQL_SELECT_PAGE, selectColumns(table), tableId(table.getName()),
                ident(column), ident(direction), quote(offset), quote(limit));
        ArrayList<TrainingData> list = new ArrayList<TrainingData>();
        for (Map<String, String> row : select(sql)) {
            list.add(toTrainingData(row));
        }
        return list;
    }

    // ---------------------------------------------------------------- T_LOCATION

    /**
     * ロケーションをまとめて登録 (CSVインポート)
     *
     * @return 受け付けた行数
     */
    public int insertLocationDataList(List<LocationData> list) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        FtLocationTable table = new FtLocationTable();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (LocationData loc : list) {
            rows.add(values(loc));
        }
        // All rows go in one CSV import request; an empty list sends nothing and returns 0.
        return importRows(table, rows);
    }

    /**
     * 親トレーニングのロケーションを取得
     *
     * @param parentRowId 親トレーニングの rowid
     */
    public ArrayList<LocationData> selectLocationDataList(int parentRowId) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        FtLocationTable table = new FtLocationTable();
        // parent_rowid is compared with a plain number, since quote writes integers unquoted.
        String sql = String.format(SQL_SELECT_WHERE, selectColumns(table), tableId(table.getName()),
                "parent_rowid", quote(parentRowId));
        ArrayList<LocationData> list = new ArrayList<LocationData>();
        for (Map<String, String> row : select(sql)) {
            list.add(toLocationData(row));
        }
        return list;
    }

    /**
     * ロケーションを削除
     *
     * @param parentRowId 親トレーニングの rowid。null なら全件
     * @return 削除したレコード数 (全件の場合は -1)
     */
    public int deleteLocationData(Integer parentRowId) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        String tableId = tableId(FtLocationTable.TABLE_NAME);
        if (parentRowId == null) {
            // null deletes all locations of all trainings in one statement.
            return deleteRow(tableId, null);
        }
        // Rows can only be deleted by ROWID, so the children's ROWIDs are selected first and then
        // deleted one request each; for example 3 locations make 1 SELECT plus 3 DELETEs, and the
        // total returned is 3.
        String sql = String.format(SQL_SELECT_WHERE, ROWID, tableId, "parent_rowid", quote(parentRowId));
        int affectedRows = 0;
        for (Map<String, String> row : select(sql)) {
            affectedRows += deleteRow(tableId, (int) toLong(row.get(FtSqlResponse.ROWID)));
        }
        return affectedRows;
    }

    // ---------------------------------------------------------------- T_RALLY

    /**
     * ラリーマップのキー
     */
    public static String getRallyMapKey(long rallyId, int trainType) {
        // For example, rally 5 with train type 2 gives "5_2".
        return rallyId + "_" + trainType;
    }

    /**
     * 全ラリーを取得
     *
     * @return getRallyMapKey をキーとするマップ
     */
    public HashMap<String, RallyData> selectRallyDataMap() throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        FtRallyTable table = new FtRallyTable();
        String sql = String.format(SQL_SELECT, selectColumns(table), tableId(table.getName()));
        HashMap<String, RallyData> map = new HashMap<String, RallyData>();
        for (Map<String, String> row : select(sql)) {
            RallyData data = toRallyData(row);
            // Rows with the same rally id and train type share a key, so the one read last is
            // kept.
            map.put(getRallyMapKey(data.getRallyId(), data.getTrainType()), data);
        }
        return map;
    }

    /**
     * ラリーを1件取得
     *
     * @return なければ null
     */
    public RallyData selectRallyData(long rallyId, int trainType) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        FtRallyTable table = new FtRallyTable();
        String sql = String.format(SQL_SELECT_WHERE2, selectColumns(table), tableId(table.getName()),
                "rally_id", quote(rallyId), "train_type", quote(trainType));
        List<Map<String, String>> rows = select(sql);
        // When several rows match, only the first one returned is used.
        return rows.isEmpty() ? null : toRallyData(rows.get(0));
    }

    /**
     * ラリーをまとめて登録 (CSVインポート)
     *
     * @return 受け付けた行数
     */
    public int importRallyDataMap(Map<String, RallyData> map) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // The map keys are not sent; each value's own rally id and train type are stored.
        for (RallyData data : map.values()) {
            rows.add(values(data));
        }
        return importRows(new FtRallyTable(), rows);
    }

    /**
     * ラリーの進捗 (距離・状態・開始/終了時刻) を更新
     *
     * @return 更新したレコード数
     */
    public int updateRallyData(RallyData data) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        String[] columns = { "now_distance", "status", "start_time", "end_time" };
        // Only progress columns are set; the row is found by data.getRowId(), which must be the
        // remote ROWID.
        return updateRow(tableId(FtRallyTable.TABLE_NAME), data.getRowId(), values(data), columns);
    }

    // ---------------------------------------------------------------- T_PREFERENCE

    /**
     * 全設定を取得
     *
     * @return key と value のマップ
     */
    public HashMap<String, String> selectPreferencesMap() throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        FtPreferenceTable table = new FtPreferenceTable();
        String sql = String.format(SQL_SELECT, selectColumns(table), tableId(table.getName()));
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map<String, String> row : select(sql)) {
            // If a key appears in several rows, the value read last is kept.
            map.put(row.get("key"), row.get("value"));
        }
        return map;
    }

    /**
     * 設定を更新
     *
     * @return 更新したレコード数。該当レコードがなければ 0
     */
    public int updatePreference(String key, String value) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        String tableId = tableId(FtPreferenceTable.TABLE_NAME);
        // The preference table is found by key, but updates go by ROWID, so matching ROWIDs are
        // selected first.
        String sql = String.format(SQL_SELECT_WHERE, ROWID, tableId, "key", quote(key));
        int affectedRows = 0;
        for (Map<String, String> row : select(sql)) {
            // Each matching row gets its own UPDATE request; with no match no update is sent and 0
            // is returned.
            affectedRows += updateRow(tableId, (int) toLong(row.get(FtSqlResponse.ROWID)), values(key, value), new String[] { "value" });
        }
        return affectedRows;
    }

    /**
     * 設定をまとめて登録 (CSVインポート)
     *
     * @return 受け付けた行数
     */
    public int importPreferenceMap(Map<String, String> map) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            rows.add(values(entry.getKey(), entry.getValue()));
        }
        return importRows(new FtPreferenceTable(), rows);
    }

    /**
     * 設定を1件登録
     *
     * @return 登録したレコードの rowid
     */
    public int insertPreference(String key, String value) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        String sql = insertSql(new FtPreferenceTable(), values(key, value));
        String resJson = request(Operate.INSERT_ROW, null, sql);
        return FtSqlResponse.decode(resJson).getSingleValueInt(FtSqlResponse.ROWID);
    }

    // ---------------------------------------------------------------- requests

    /**
     * Sends one request. On 401 the access token is renewed once and the request sent again.
     */
    private String request(Operate operate, String body, String... params) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        try {
            // First attempt with the current token.
            return sendRequestV1Base(mAccessToken, operate, body, params);
        } catch (UnauthorizedException e) {
            String accessToken;
            // From ICS on, the token is renewed through the account of mGoogleAccount; before
            // that, through the stored refresh token and the web client credentials.
            if (UIUtils.isIcsOrLater()) {
                accessToken = refreshTokenAm(mGoogleAccount, mAccessToken);
            } else {
                accessToken = refreshToken(CLIENT_ID, CLIENT_SECRET, mSettings.getGoogleOAuth2RefreshToken());
            }
            // When no new token is obtained, the original 401 is rethrown.
            if (accessToken == null) {
                throw e;
            }
            // Kept in the field and in settings, so later requests and later instances of this
            // class start with the new token.
            mAccessToken = accessToken;
            mSettings.setGoogleOAuth2AccessToken(accessToken);
            // Sent once more only; a second 401 propagates to the caller.
            return sendRequestV1Base(mAccessToken, operate, body, params);
        }
    }

    private List<Map<String, String>> select(String sql) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        FtSqlResponse res = FtSqlResponse.decode(request(Operate.SELECT_ROW, null, sql));
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // A response without rows gives an empty list, so callers can loop without a null check.
        if (res.getRows() == null) {
            return rows;
        }
        for (List<String> values : res.getRows()) {
            Map<String, String> row = new HashMap<String, String>();
            // Cells are paired with column names by position, so each map is keyed by the column
            // names the response returns, ROWID included.
            for (int i = 0; i < res.getColumns().size(); i++) {
                row.put(res.getColumns().get(i), values.get(i));
            }
            rows.add(row);
        }
        return rows;
    }

    private int updateRow(String tableId, int rowId, Map<String, Object> values, String[] columns) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        List<String> sets = new ArrayList<String>();
        for (String column : columns) {
            sets.add(String.format(SQL_SET, column, quote(values.get(column))));
        }
        // For example, updatePreference with value "on" and ROWID 42 gives "UPDATE t SET value =
        // 'on' WHERE ROWID = '42'"; the rowId goes through quote as text.
        String sql = String.format(SQL_UPDATE, tableId, TextUtils.join(", ", sets), quote(String.valueOf(rowId)));
        String resJson = request(Operate.UPDATE_ROW, null, sql);
        // The affected-rows count is read back from the response.
        return FtSqlResponse.decode(resJson).getSingleValueInt(FtSqlResponse.AFFECTED_ROWS);
    }

    private int deleteRow(String tableId, Integer rowId) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        // A null rowId selects DELETE_ALL, which empties the table.
        String sql = rowId == null
                ? String.format(SQL_DELETE_ALL, tableId)
                : String.format(SQL_DELETE, tableId, quote(String.valueOf(rowId)));
        String resJson = request(Operate.DELETE_ROW, null, sql);
        return FtSqlResponse.decode(resJson).getSingleValueInt(FtSqlResponse.AFFECTED_ROWS);
    }

    /**
     * CSV (no header, columns in table order) to the import endpoint. Nothing is sent for no rows.
     */
    private int importRows(FtTable table, List<Map<String, Object>> rows) throws UnauthorizedException, AuthenticatorException, OperationCanceledException, IOException {
        if (rows.isEmpty()) {
            return 0;
        }
        StringBuilder csv = new StringBuilder();
        for (Map<String, Object> row : rows) {
            List<String> cells = new ArrayList<String>();
            for (FtColumn column : table.getColumns()) {
                // Each cell is wrapped in double quotes with inner double quotes doubled, e.g. a"b
                // becomes "a""b". A column missing from the row is written as an empty cell.
                cells.add("\"" + plain(row.get(column.getName())).replace("\"", "\"\"") + "\"");
            }
            csv.append(TextUtils.join(",", cells)).append('\n');
        }
        // The CSV is the body and the table id the parameter; the result counts rows the server
        // received, which may differ from rows stored.
        String resJson = request(Operate.IMPORT_ROWS, csv.toString(), tableId(table.getName()));
        return FtResponseImport.decode(resJson).getNumRowsReceived();
    }

    // ---------------------------------------------------------------- SQL text

    private String insertSql(FtTable table, Map<String, Object> values) throws UnauthorizedException, IOException {
        List<String> names = new ArrayList<String>();
        List<String> quoted = new ArrayList<String>();
        for (FtColumn column : table.getColumns()) {
            names.add(column.getName());
            // A column with no entry in values is written as '' because quote(null) quotes empty
            // text.
            quoted.add(quote(values.get(column.getName())));
        }
        return String.format(SQL_INSERT, tableId(table.getName()), TextUtils.join(", ", names), TextUtils.join(", ", quoted));
    }

    private static String selectColumns(FtTable table) {
        List<String> names = new ArrayList<String>();
        // ROWID comes first so every selected row carries the ROWID that the to* converters read.
        names.add(ROWID);
        for (FtColumn column : table.getColumns()) {
            names.add(column.getName());
        }
        return TextUtils.join(", ", names);
    }

    /**
     * The one quoting helper for SQL values: integers and decimals are written plain, anything
     * else (text, dates) as text with each single quote doubled, wrapped in single quotes.
     */
    private static String quote(Object value) {
        if (value instanceof Number) {
            // Numbers stay unquoted, e.g. 7 becomes 7 and a Double 1.5E-4 becomes 0.00015.
            return plain(value);
        }
        // For example, O'Brien becomes 'O''Brien', and null becomes ''.
        return "'" + plain(value).replace("'", "''") + "'";
    }

    /**
     * Table ids and the caller's sort column and direction: letters, digits, '_' and '-' only.
     */
    private static String ident(String name) {
        if (name == null || !IDENT.matcher(name).matches()) {
            throw new IllegalArgumentException("invalid name: " + name);
        }
        // The name is returned unchanged, so a valid one goes into the SQL exactly as given.
        return name;
    }

    /**
     * A value as text: decimals without exponent, dates in SDF, null as "".
     */
    private static String plain(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Float || value instanceof Double) {
            // Rebuilding through BigDecimal drops exponent notation: Float 1.0E-5 gives
            // "0.000010".
            return new BigDecimal(value.toString()).toPlainString();
        }
        if (value instanceof Date) {
            // Holding SDF's lock keeps one thread at a time using the shared SDF formatter; toDate
            // takes the same lock.
            synchronized (SDF) {
                return SDF.format((Date) value);
            }
        }
        return value.toString();
    }

    // ---------------------------------------------------------------- rows

    private static Map<String, Object> values(TrainingData data) {
        Map<String, Object> values = new HashMap<String, Object>();
        // Keys must match the FtTrainTable column names, because insertSql and importRows look
        // values up by column name; a key not among them is never sent.
        values.put("_id", data.getId());
        values.put("_count", data.get_count());
        values.put("start_time", data.getStartTime());
        values.put("end_time", data.getEndTime());
        values.put("counts", data.getCounts());
        values.put("start_plaece", data.getStartPlace());
        values.put("end_place", data.getEndPlace());
        values.put("distance", data.getDistance());
        values.put("average_speed", data.getAverageSpeed());
        values.put("send_flag", data.getSentFlag());
        values.put("time_span", data.getTimeSpan());
        values.put("train_type", data.getTrainingType());
        values.put("calories", data.getCalories());
        values.put("weight", data.getWeight());
        values.put("status", data.getStatus());
        values.put("map_url", data.getMapUrl());
        values.put("rally_id", data.getRallyId());
        return values;
    }

    private static Map<String, Object> values(LocationData loc) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("_id", loc.getId());
        values.put("_count", loc.get_count());
        values.put("train_id", loc.getTrainId());
        values.put("timestamp", loc.getTimeStamp());
        // Latitude and longitude go in one column, separated by a single space; toLocationData
        // splits on that space.
        values.put("latlon", plain(loc.getLatitude()) + " " + plain(loc.getLongitude()));
        values.put("altitude", loc.getAltitude());
        values.put("speed", loc.getSpeed());
        values.put("distance", loc.getDistance());
        values.put("train_type", loc.getTrainType());
        values.put("heartrate", loc.getHeartrate());
        values.put("cadence", loc.getCadence());
        values.put("parent_rowid", loc.getParentRowId());
        return values;
    }

    private static Map<String, Object> values(RallyData data) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("_id", data.getId());
        // The rally count is always written as 0.
        values.put("_count", 0);
        values.put("rally_id", data.getRallyId());
        values.put("status", data.getStatus());
        values.put("now_distance", data.getNowDistance());
        values.put("start_time", data.getStartTime());
        values.put("end_time", data.getEndTime());
        values.put("train_type", data.getTrainType());
        return values;
    }

    private static Map<String, Object> values(String key, String value) {
        Map<String, Object> values = new HashMap<String, Object>();
        // Used for both inserts and updates; updatePreference sets only the value column from this
        // map.
        values.put("key", key);
        values.put("value", value);
        return values;
    }

    /**
     * A remote row is synced by definition, so con_flag is 1; its rowid is the remote ROWID.
     */
    private static TrainingData toTrainingData(Map<String, String> row) {
        TrainingData data = new TrainingData();
        data.setId((int) toLong(row.get("_id")));
        data.set_count((int) toLong(row.get("_count")));
        data.setStartTime(toDate(row.get("start_time")));
        data.setEndTime(toDate(row.get("end_time")));
        data.setCounts((int) toLong(row.get("counts")));
        data.setStartPlace(row.get("start_plaece"));
        data.setEndPlace(row.get("end_place"));
        data.setDistance((int) toLong(row.get("distance")));
        // Numeric columns go through toLong, so any fraction is truncated before the int cast.
        data.setAverageSpeed((int) toLong(row.get("average_speed")));
        data.setSentFlag((int) toLong(row.get("send_flag")));
        data.setTimeSpan(toLong(row.get("time_span")));
        data.setTrainingType((int) toLong(row.get("train_type")));
        data.setCalories((float) toDouble(row.get("calories")));
        data.setWeight((float) toDouble(row.get("weight")));
        data.setStatus((int) toLong(row.get("status")));
        data.setMapUrl(row.get("map_url"));
        data.setRallyId((int) toLong(row.get("rally_id")));
        data.setConFlag(1);
        data.setRowId((int) toLong(row.get(FtSqlResponse.ROWID)));
        return data;
    }

    private static LocationData toLocationData(Map<String, String> row) {
        // Reverses the space-joined latlon value written by values(LocationData).
        String[] latlon = row.get("latlon").split(" ");
        return new LocationData(toLong(row.get("_id")), (int) toLong(row.get("train_id")), (int) toLong(row.get("_count")),
                toLong(row.get("timestamp")), toDouble(latlon[0]), toDouble(latlon[1]), toDouble(row.get("altitude")),
                (float) toDouble(row.get("speed")), (int) toLong(row.get("distance")), (int) toLong(row.get("train_type")),
                (float) toDouble(row.get("heartrate")), (float) toDouble(row.get("cadence")), 1, 0,
                (int) toLong(row.get("parent_rowid")), (int) toLong(row.get(FtSqlResponse.ROWID)));
    }

    private RallyData toRallyData(Map<String, String> row) {
        // Not static because RallyData is built with this DAO's mContext.
        return new RallyData(mContext, toLong(row.get("_id")), (int) toLong(row.get("rally_id")),
                (int) toLong(row.get("now_distance")), toDate(row.get("start_time")), toDate(row.get("end_time")),
                (int) toLong(row.get("status")), (int) toLong(row.get("train_type")), 1,
                (int) toLong(row.get(FtSqlResponse.ROWID)));
    }

    /**
     * Empty as 0; text that is no number throws ParseException (counted by SyncAdapter).
     */
    private static long toLong(String text) {
        // Empty or absent cells read as 0.
        if (text == null || text.length() == 0) {
            return 0;
        }
        try {
            // Parsed through BigDecimal so "12.0" gives 12 and "12.9" gives 12 after truncation.
            return new BigDecimal(text).longValue();
        } catch (NumberFormatException e) {
            throw new ParseException(text);
        }
    }

    private static double toDouble(String text) {
        // Empty or absent cells read as 0.0.
        if (text == null || text.length() == 0) {
            return 0;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new ParseException(text);
        }
    }

    private static Date toDate(String text) {
        if (text == null || text.length() == 0) {
            // An empty cell becomes Date(0), the start of the epoch, rather than null.
            return new Date(0);
        }
        try {
            // Takes the same SDF lock as plain(), so parsing and formatting never run on it at
            // once.
            synchronized (SDF) {
                return SDF.parse(text);
            }
        } catch (java.text.ParseException e) {
            throw new ParseException(text);
        }
    }

    // ---------------------------------------------------------------- table ids

    /**
     * The stored id of the named table; when none is stored yet, initialize() finds or creates
     * the tables first.
     */
    private String tableId(String name) throws UnauthorizedException, IOException {
        // An empty stored id triggers initialize(), which finds or creates all four tables and
        // stores their ids.
        String tableId = getStoredTableId(name);
        if (tableId.length() == 0) {
            initialize();
            tableId = getStoredTableId(name);
        }
        // The id goes through ident, so an id still empty or holding other characters throws
        // IllegalArgumentException.
        return ident(tableId);
    }

    /**
     * Any name other than the train, location and rally table names maps to the preference table.
     */
    private String getStoredTableId(String name) {
        if (FtTrainTable.TABLE_NAME.equals(name)) {
            return mSettings.getFtTableIdTrain();
        } else if (FtLocationTable.TABLE_NAME.equals(name)) {
            return mSettings.getFtTableIdLocation();
        } else if (FtRallyTable.TABLE_NAME.equals(name)) {
            return mSettings.getFtTableIdRally();
        } else {
            return mSettings.getFtTableIdPreference();
        }
    }

    /**
     * Mirrors getStoredTableId: any other name is stored as the preference table id.
     */
    private void setStoredTableId(String name, String tableId) {
        if (FtTrainTable.TABLE_NAME.equals(name)) {
            mSettings.setFtTableIdTrain(tableId);
        } else if (FtLocationTable.TABLE_NAME.equals(name)) {
            mSettings.setFtTableIdLocation(tableId);
        } else if (FtRallyTable.TABLE_NAME.equals(name)) {
            mSettings.setFtTableIdRally(tableId);
        } else {
            mSettings.setFtTableIdPreference(tableId);
        }
    }
}
