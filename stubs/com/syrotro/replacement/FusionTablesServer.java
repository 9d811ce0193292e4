/* Replacement for the Google Fusion Tables servers: the v1 REST API (tables, query, import) and the legacy SQL API (/fusiontables/api/query), not the real service. Tables live in an in-memory H2 database; Fusion SQL is translated to H2 SQL with the values as parameters. */
package com.syrotro.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

/**
 * v1 (token from the sign-in server as access_token, else 401): GET
 * /fusiontables/v1/tables?maxResults=&amp;pageToken= lists the tables; POST /fusiontables/v1/tables
 * creates one from the posted table JSON (name, columns) and answers it with its tableId; DELETE
 * /fusiontables/v1/tables/{id} drops it (204); POST /fusiontables/v1/query with sql in the query
 * string or in a form body (several INSERTs separated by ';') runs SELECT, INSERT, UPDATE ... WHERE
 * ROWID = x and DELETE [WHERE ROWID = x] and answers {columns, rows}; POST
 * /upload/fusiontables/v1/tables/{id}/import adds the rows of a CSV body and answers
 * numRowsReceived. Legacy (Authorization "GoogleLogin auth="): POST /fusiontables/api/query with
 * a form field sql: CREATE TABLE 'name' ('col': TYPE, ...) answers "tableid\n&lt;id&gt;\n", INSERTs
 * answer "rowid\n&lt;id&gt;\n" (one id a line).
 * <p>
 * Fusion SQL as taken here: table ids and column names bare or in quotes; values in single quotes
 * (a quote inside doubled, or any character after a backslash) or bare numbers;
 * SELECT ROWID and columns, WHERE col = value {AND ...}, ORDER BY col [ASC|DESC], OFFSET n, LIMIT n.
 * NUMBER columns hold numbers and compare as numbers; STRING, DATETIME and LOCATION columns hold
 * the text as given.
 */
public class FusionTablesServer {

	private static final List<String> TYPES = Arrays.asList("NUMBER", "STRING", "LOCATION", "DATETIME");

	/** A table: its Fusion metadata and the H2 table that holds its rows. */
	private static class Table {
		String id;
		String name;
		String h2Name;
		final List<String> columns = new ArrayList<String>();
		final List<String> types = new ArrayList<String>();

		int column(String columnName) throws FtException {
			int i = columns.indexOf(columnName);
			if (i < 0) {
				throw new FtException(400, "Invalid column name: " + columnName);
			}
			return i;
		}

		static String h2Column(int i) {
			return "C" + i;
		}
	}

	/** An error answer. */
	private static class FtException extends Exception {
		final int status;

		FtException(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Work on the database that commits as a whole or not at all. */
	private interface Work<T> {
		T run() throws FtException, SQLException;
	}

	private final SignInServer mSignIn;
	/** table id -> table, in creation order */
	private final Map<String, Table> mTables = new LinkedHashMap<String, Table>();
	private Connection mDb;
	private int mTableSeq;
	private long mLegacyId = 1000000;

	FusionTablesServer(SignInServer signIn) {
		mSignIn = signIn;
	}

	void register(HttpServer server) {
		server.createContext("/fusiontables/v1/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleV1(ex, ex.getRequestURI().getPath().substring("/fusiontables/v1/".length()));
			}
		});
		server.createContext("/upload/fusiontables/v1/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleV1(ex, "upload/" + ex.getRequestURI().getPath().substring("/upload/fusiontables/v1/".length()));
			}
		});
		server.createContext("/fusiontables/api/query", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleLegacy(ex);
			}
		});
	}

	// ---- what a run reads back ----

	/** Table id -> table name, in creation order. */
	public synchronized Map<String, String> getTables() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Table t : mTables.values()) {
			map.put(t.id, t.name);
		}
		return map;
	}

	/** The rows of a table in ROWID order, each as column name -> value ("rowid" holds the ROWID); null without the table. */
	public synchronized List<Map<String, String>> getRows(String tableId) {
		Table t = mTables.get(tableId);
		if (t == null) {
			return null;
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (Statement st = db().createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + t.h2Name + " ORDER BY ROWID_")) {
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("rowid", rs.getString("ROWID_"));
				for (int i = 0; i < t.columns.size(); i++) {
					row.put(t.columns.get(i), text(rs.getString(Table.h2Column(i)), t.types.get(i)));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	// ---- v1 ----

	private void handleV1(HttpExchange ex, String path) throws IOException {
		String body = ReplacementServers.readBody(ex);
		if (!mSignIn.authorize(ex)) {
			return;
		}
		String method = ex.getRequestMethod();
		String[] parts = path.split("/");
		try {
			Object res;
			if (path.equals("tables") && method.equals("GET")) {
				Map<String, String> q = ReplacementServers.query(ex);
				res = listTables(q.get("maxResults"), q.get("pageToken"));
			} else if (path.equals("tables") && method.equals("POST")) {
				res = createTable(body);
			} else if (parts.length == 2 && parts[0].equals("tables") && method.equals("DELETE")) {
				dropTable(parts[1]);
				ReplacementServers.send(ex, 204, null, null);
				return;
			} else if (path.equals("query") && method.equals("POST")) {
				res = query(sqlOf(ex, body));
			} else if (parts.length == 4 && parts[0].equals("upload") && parts[1].equals("tables") && parts[3].equals("import") && method.equals("POST")) {
				res = importRows(parts[2], body);
			} else {
				throw new FtException(404, "Not Found");
			}
			ReplacementServers.send(ex, 200, "application/json; charset=UTF-8", JSON.encode(res));
		} catch (FtException e) {
			Map<String, Object> error = new LinkedHashMap<String, Object>();
			error.put("code", e.status);
			error.put("message", e.getMessage());
			ReplacementServers.send(ex, e.status, "application/json; charset=UTF-8", JSON.encode(Collections.singletonMap("error", error)));
		}
	}

	/** The sql parameter, from the query string or else the form body. */
	private static String sqlOf(HttpExchange ex, String body) throws FtException {
		String sql = ReplacementServers.query(ex).get("sql");
		if (sql == null) {
			sql = ReplacementServers.parseForm(body).get("sql");
		}
		if (sql == null) {
			throw new FtException(400, "Required parameter: sql");
		}
		return sql;
	}

	private synchronized Map<String, Object> listTables(String maxResults, String pageToken) throws FtException {
		int max = maxResults == null ? 25 : parseInt(maxResults);
		int start = pageToken == null ? 0 : parseInt(pageToken);
		List<Table> all = new ArrayList<Table>(mTables.values());
		List<Object> items = new ArrayList<Object>();
		for (int i = start; i < all.size() && i < start + max; i++) {
			items.add(tableJson(all.get(i)));
		}
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		if (!items.isEmpty()) {
			res.put("items", items);
		}
		if (start + max < all.size()) {
			res.put("nextPageToken", String.valueOf(start + max));
		}
		return res;
	}

	private static int parseInt(String s) throws FtException {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new FtException(400, "Invalid value: " + s);
		}
	}

	private static Map<String, Object> tableJson(Table t) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("tableId", t.id);
		json.put("name", t.name);
		List<Object> columns = new ArrayList<Object>();
		for (int i = 0; i < t.columns.size(); i++) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("name", t.columns.get(i));
			c.put("type", t.types.get(i));
			columns.add(c);
		}
		json.put("columns", columns);
		return json;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> createTable(String body) throws FtException {
		Map<String, Object> json;
		try {
			json = (Map<String, Object>) JSON.decode(body);
		} catch (RuntimeException e) {
			throw new FtException(400, "Parse Error");
		}
		Object name = json.get("name");
		Object columns = json.get("columns");
		if (!(name instanceof String) || !(columns instanceof List) || ((List<Object>) columns).isEmpty()) {
			throw new FtException(400, "Table needs a name and columns");
		}
		List<String> names = new ArrayList<String>();
		List<String> types = new ArrayList<String>();
		for (Object c : (List<Object>) columns) {
			Map<String, Object> column = c instanceof Map ? (Map<String, Object>) c : null;
			if (column == null || !(column.get("name") instanceof String) || !(column.get("type") instanceof String)) {
				throw new FtException(400, "Column needs a name and a type");
			}
			names.add((String) column.get("name"));
			types.add(((String) column.get("type")).toUpperCase());
		}
		return tableJson(newTable("1" + ReplacementServers.newId(), (String) name, names, types));
	}

	private synchronized Table newTable(String id, String name, List<String> columns, List<String> types) throws FtException {
		StringBuilder ddl = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			if (!TYPES.contains(types.get(i))) {
				throw new FtException(400, "Invalid column type: " + types.get(i));
			}
			if (columns.indexOf(columns.get(i)) != i || columns.get(i).length() == 0) {
				throw new FtException(400, "Invalid column name: " + columns.get(i));
			}
			ddl.append(", ").append(Table.h2Column(i)).append(types.get(i).equals("NUMBER") ? " DECFLOAT" : " VARCHAR");
		}
		Table t = new Table();
		t.id = id;
		t.name = name;
		t.h2Name = "T" + (++mTableSeq);
		t.columns.addAll(columns);
		t.types.addAll(types);
		try (Statement st = db().createStatement()) {
			st.execute("CREATE TABLE " + t.h2Name + " (ROWID_ BIGINT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY" + ddl + ")");
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		mTables.put(id, t);
		return t;
	}

	private synchronized void dropTable(String id) throws FtException {
		Table t = table(id);
		try (Statement st = db().createStatement()) {
			st.execute("DROP TABLE " + t.h2Name);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		mTables.remove(id);
	}

	private Table table(String id) throws FtException {
		Table t = mTables.get(id);
		if (t == null) {
			throw new FtException(404, "Table not found: " + id);
		}
		return t;
	}

	private Connection db() throws SQLException {
		if (mDb == null) {
			// The rows live in an unnamed in-memory H2 database that is private to this one
			// connection, so every table is lost when the process ends, unlike the real Fusion
			// Tables service, which keeps tables stored.
			mDb = DriverManager.getConnection("jdbc:h2:mem:");
			mDb.setAutoCommit(false);
		}
		return mDb;
	}

	/** Runs the work in one transaction: committed when it ends, rolled back when it fails. */
	private <T> T inTransaction(Work<T> work) throws FtException {
		try {
			T result = work.run();
			db().commit();
			return result;
		} catch (SQLException e) {
			rollback();
			throw new FtException(400, e.getMessage());
		} catch (FtException e) {
			rollback();
			throw e;
		}
	}

	private void rollback() {
		try {
			db().rollback();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the statements in one transaction; several statements must all be INSERTs. */
	private synchronized Map<String, Object> query(String sql) throws FtException {
		final List<List<Tok>> statements = statements(sql);
		if (statements.isEmpty()) {
			throw new FtException(400, "Empty query");
		}
		return inTransaction(() -> {
			Map<String, Object> res = new LinkedHashMap<String, Object>();
			Parser p = new Parser(statements.get(0));
			if (statements.size() > 1 || p.peek("INSERT")) {
				List<List<String>> rows = new ArrayList<List<String>>();
				for (long rowId : insertAll(statements)) {
					rows.add(Arrays.asList(String.valueOf(rowId)));
				}
				res.put("columns", Arrays.asList("rowid"));
				res.put("rows", rows);
			} else if (p.peek("SELECT")) {
				select(p, res);
			} else if (p.peek("UPDATE")) {
				res.put("columns", Arrays.asList("affected_rows"));
				res.put("rows", Arrays.asList(Arrays.asList(String.valueOf(update(p)))));
			} else if (p.peek("DELETE")) {
				res.put("columns", Arrays.asList("affected_rows"));
				res.put("rows", Arrays.asList(Arrays.asList(delete(p))));
			} else {
				throw new FtException(400, "Unsupported statement: " + p.next().text);
			}
			return res;
		});
	}

	private void select(Parser p, Map<String, Object> res) throws FtException, SQLException {
		p.expect("SELECT");
		List<String> selected = new ArrayList<String>();
		do {
			// Each selected item is read as ROWID or looked up as a column name, so SELECT * and
			// aggregates such as COUNT() give a 400 here unless a column bears that name, while
			// the real service accepts them.
			selected.add(p.name());
		} while (p.accept(","));
		p.expect("FROM");
		Table t = table(p.name());
		List<String> headers = new ArrayList<String>();
		List<Integer> indexes = new ArrayList<Integer>(); // column index, -1 ROWID
		StringBuilder h2 = new StringBuilder("SELECT ");
		for (String s : selected) {
			int i = s.equalsIgnoreCase("ROWID") ? -1 : t.column(s);
			h2.append(indexes.isEmpty() ? "" : ", ").append(i < 0 ? "ROWID_" : Table.h2Column(i));
			headers.add(i < 0 ? "rowid" : s);
			indexes.add(i);
		}
		h2.append(" FROM ").append(t.h2Name);
		List<Object> params = new ArrayList<Object>();
		if (p.accept("WHERE")) {
			// Only column = value joined by AND is read here. The real Fusion SQL also takes
			// comparisons such as <, >, IN, LIKE and CONTAINS, and each of these fails the
			// expect("=") below with a 400 parse error in this stub.
			do {
				int i = t.column(p.name());
				p.expect("=");
				h2.append(params.isEmpty() ? " WHERE " : " AND ").append(Table.h2Column(i)).append(" = ?");
				params.add(bind(p.value().text, t.types.get(i)));
			} while (p.accept("AND"));
		}
		h2.append(" ORDER BY ");
		if (p.accept("ORDER")) {
			p.expect("BY");
			h2.append(Table.h2Column(t.column(p.name())));
			if (p.accept("DESC")) {
				h2.append(" DESC");
			} else {
				p.accept("ASC");
			}
			h2.append(", ");
		}
		h2.append("ROWID_");
		if (p.accept("OFFSET")) {
			h2.append(" OFFSET ").append(p.number()).append(" ROWS");
		}
		if (p.accept("LIMIT")) {
			h2.append(" FETCH FIRST ").append(p.number()).append(" ROWS ONLY");
		}
		// Any clause the real service takes that is not read above, such as GROUP BY, is left over
		// here and gives a 400 parse error.
		p.end();
		List<List<String>> rows = new ArrayList<List<String>>();
		try (PreparedStatement ps = prepare(h2.toString(), params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				List<String> row = new ArrayList<String>();
				for (int i = 0; i < indexes.size(); i++) {
					int index = indexes.get(i);
					row.add(index < 0 ? rs.getString(i + 1) : text(rs.getString(i + 1), t.types.get(index)));
				}
				rows.add(row);
			}
		}
		res.put("columns", headers);
		if (!rows.isEmpty()) {
			res.put("rows", rows);
		}
	}

	/** Runs INSERT statements; the ROWIDs of the new rows in order. */
	private List<Long> insertAll(List<List<Tok>> statements) throws FtException, SQLException {
		List<Long> rowIds = new ArrayList<Long>();
		for (List<Tok> statement : statements) {
			if (!statement.get(0).is("INSERT")) {
				throw new FtException(400, "Only INSERT statements may be sent together");
			}
			rowIds.add(insert(new Parser(statement)));
		}
		return rowIds;
	}

	private long insert(Parser p) throws FtException, SQLException {
		p.expect("INSERT");
		p.expect("INTO");
		Table t = table(p.name());
		List<Integer> indexes = new ArrayList<Integer>();
		p.expect("(");
		do {
			indexes.add(t.column(p.name()));
		} while (p.accept(","));
		p.expect(")");
		p.expect("VALUES");
		List<Object> params = new ArrayList<Object>();
		p.expect("(");
		do {
			if (params.size() >= indexes.size()) {
				throw new FtException(400, "More values than columns");
			}
			params.add(bind(p.value().text, t.types.get(indexes.get(params.size()))));
		} while (p.accept(","));
		p.expect(")");
		p.end();
		if (params.size() != indexes.size()) {
			throw new FtException(400, "Fewer values than columns");
		}
		return insertRow(t, indexes, params);
	}

	private long insertRow(Table t, List<Integer> indexes, List<Object> params) throws SQLException {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < indexes.size(); i++) {
			names.append(i == 0 ? "" : ", ").append(Table.h2Column(indexes.get(i)));
			marks.append(i == 0 ? "?" : ", ?");
		}
		String h2 = "INSERT INTO " + t.h2Name + " (" + names + ") VALUES (" + marks + ")";
		try (PreparedStatement ps = db().prepareStatement(h2, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				return keys.getLong(1);
			}
		}
	}

	private int update(Parser p) throws FtException, SQLException {
		p.expect("UPDATE");
		Table t = table(p.name());
		p.expect("SET");
		List<Object> params = new ArrayList<Object>();
		StringBuilder h2 = new StringBuilder("UPDATE " + t.h2Name + " SET ");
		do {
			int i = t.column(p.name());
			p.expect("=");
			h2.append(params.isEmpty() ? "" : ", ").append(Table.h2Column(i)).append(" = ?");
			params.add(bind(p.value().text, t.types.get(i)));
		} while (p.accept(","));
		params.add(rowIdCondition(p));
		h2.append(" WHERE ROWID_ = ?");
		try (PreparedStatement ps = prepare(h2.toString(), params)) {
			return ps.executeUpdate();
		}
	}

	/** DELETE FROM id [WHERE ROWID = x]: the count, or "all rows". */
	private String delete(Parser p) throws FtException, SQLException {
		p.expect("DELETE");
		p.expect("FROM");
		Table t = table(p.name());
		if (p.atEnd()) {
			try (Statement st = db().createStatement()) {
				st.executeUpdate("DELETE FROM " + t.h2Name);
			}
			return "all rows";
		}
		List<Object> params = new ArrayList<Object>();
		params.add(rowIdCondition(p));
		try (PreparedStatement ps = prepare("DELETE FROM " + t.h2Name + " WHERE ROWID_ = ?", params)) {
			return String.valueOf(ps.executeUpdate());
		}
	}

	/** "WHERE ROWID = x" and the end: Fusion changes and deletes single rows by ROWID only. */
	private Long rowIdCondition(Parser p) throws FtException {
		p.expect("WHERE");
		if (!p.name().equalsIgnoreCase("ROWID")) {
			throw new FtException(400, "Only ROWID = <row id> may follow WHERE here");
		}
		p.expect("=");
		long rowId = p.number();
		p.end();
		return rowId;
	}

	private PreparedStatement prepare(String h2, List<Object> params) throws SQLException {
		PreparedStatement ps = db().prepareStatement(h2);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	/** A value as H2 takes it for a column of the type: NUMBER a BigDecimal (empty: null), else the text. */
	private static Object bind(String value, String type) throws FtException {
		if (!type.equals("NUMBER")) {
			return value;
		}
		if (value.trim().length() == 0) {
			return null;
		}
		try {
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			throw new FtException(400, "Invalid number: " + value);
		}
	}

	/** A stored value as Fusion answers it: numbers plainly, null as "". */
	private static String text(String stored, String type) {
		if (stored == null) {
			return "";
		}
		return type.equals("NUMBER") ? new BigDecimal(stored).stripTrailingZeros().toPlainString() : stored;
	}

	private synchronized Map<String, Object> importRows(String tableId, String csv) throws FtException {
		final Table t = table(tableId);
		final List<List<String>> records = parseCsv(csv);
		final List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < t.columns.size(); i++) {
			indexes.add(i);
		}
		inTransaction(() -> {
			for (int r = 0; r < records.size(); r++) {
				List<String> record = records.get(r);
				if (record.size() != t.columns.size()) {
					throw new FtException(400, "Content has a different number of columns than the table (line " + (r + 1) + ")");
				}
				List<Object> params = new ArrayList<Object>();
				for (int i = 0; i < record.size(); i++) {
					params.add(bind(record.get(i), t.types.get(i)));
				}
				insertRow(t, indexes, params);
			}
			return null;
		});
		return Collections.<String, Object> singletonMap("numRowsReceived", records.size());
	}

	/** Records of a CSV text: cells in double quotes may hold commas, line breaks and doubled quotes; empty lines are skipped. */
	private static List<List<String>> parseCsv(String csv) throws FtException {
		List<List<String>> records = new ArrayList<List<String>>();
		List<String> record = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (int i = 0; i <= csv.length(); i++) {
			char c = i < csv.length() ? csv.charAt(i) : '\n';
			if (quoted) {
				if (i == csv.length()) {
					throw new FtException(400, "Unclosed quote in CSV");
				}
				if (c == '"' && i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					cell.append(c);
				}
			} else if (c == '"') {
				quoted = true;
				any = true;
			} else if (c == ',') {
				record.add(cell.toString());
				cell.setLength(0);
				any = true;
			} else if (c == '\n' || c == '\r') {
				if (any || cell.length() > 0) {
					record.add(cell.toString());
					records.add(record);
				}
				record = new ArrayList<String>();
				cell.setLength(0);
				any = false;
			} else {
				cell.append(c);
			}
		}
		return records;
	}

	// ---- legacy SQL API ----

	private void handleLegacy(HttpExchange ex) throws IOException {
		String body = ReplacementServers.readBody(ex);
		if (!mSignIn.authorize(ex)) {
			return;
		}
		try {
			if (!ex.getRequestMethod().equals("POST")) {
				throw new FtException(400, "POST a form field sql");
			}
			ReplacementServers.send(ex, 200, "text/plain; charset=UTF-8", legacyQuery(sqlOf(ex, body)));
		} catch (FtException e) {
			ReplacementServers.send(ex, e.status, "text/html; charset=UTF-8", "<HTML><BODY>" + GDataServer.xml(e.getMessage()) + "</BODY></HTML>");
		}
	}

	private synchronized String legacyQuery(String sql) throws FtException {
		final List<List<Tok>> statements = statements(sql);
		if (statements.size() == 1 && statements.get(0).get(0).is("CREATE")) {
			Parser p = new Parser(statements.get(0));
			p.expect("CREATE");
			p.expect("TABLE");
			String name = p.name();
			List<String> columns = new ArrayList<String>();
			List<String> types = new ArrayList<String>();
			p.expect("(");
			do {
				columns.add(p.name());
				p.expect(":");
				types.add(p.name().toUpperCase());
			} while (p.accept(","));
			p.expect(")");
			p.end();
			String id = String.valueOf(++mLegacyId);
			newTable(id, name, columns, types);
			return "tableid\n" + id + "\n";
		}
		StringBuilder res = new StringBuilder("rowid\n");
		for (long rowId : inTransaction(() -> insertAll(statements))) {
			res.append(rowId).append('\n');
		}
		return res.toString();
	}

	// ---- Fusion SQL text ----

	/** A token: 'w' a bare word or number, 'v' a quoted text, 'p' punctuation. */
	private static class Tok {
		final char kind;
		final String text;

		Tok(char kind, String text) {
			this.kind = kind;
			this.text = text;
		}

		boolean is(String word) {
			return kind != 'v' && text.equalsIgnoreCase(word);
		}
	}

	/** The statements of a text, each a list of tokens; ';' between them, empty ones dropped. */
	private static List<List<Tok>> statements(String sql) throws FtException {
		List<List<Tok>> statements = new ArrayList<List<Tok>>();
		List<Tok> toks = new ArrayList<Tok>();
		int i = 0;
		while (i <= sql.length()) {
			char c = i < sql.length() ? sql.charAt(i) : ';';
			if (c == ';') {
				if (!toks.isEmpty()) {
					statements.add(toks);
				}
				toks = new ArrayList<Tok>();
				i++;
			} else if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (true) {
					if (i >= sql.length()) {
						throw new FtException(400, "Unclosed quote");
					}
					char d = sql.charAt(i++);
					if (d == '\\' && i < sql.length()) {
						sb.append(sql.charAt(i++));
					} else if (d == c && i < sql.length() && sql.charAt(i) == c) {
						sb.append(c);
						i++;
					} else if (d == c) {
						break;
					} else {
						sb.append(d);
					}
				}
				toks.add(new Tok('v', sb.toString()));
			} else if ("(),=:".indexOf(c) >= 0) {
				toks.add(new Tok('p', String.valueOf(c)));
				i++;
			} else {
				int start = i;
				while (i < sql.length() && !Character.isWhitespace(sql.charAt(i)) && "(),=:;'".indexOf(sql.charAt(i)) < 0) {
					i++;
				}
				toks.add(new Tok('w', sql.substring(start, i)));
			}
		}
		return statements;
	}

	/** Reads one statement's tokens. */
	private static class Parser {
		final List<Tok> toks;
		int pos;

		Parser(List<Tok> toks) {
			this.toks = toks;
		}

		boolean atEnd() {
			return pos >= toks.size();
		}

		boolean peek(String word) {
			return !atEnd() && toks.get(pos).is(word);
		}

		boolean accept(String word) {
			if (peek(word)) {
				pos++;
				return true;
			}
			return false;
		}

		Tok next() throws FtException {
			if (atEnd()) {
				throw new FtException(400, "Parse error: unexpected end of statement");
			}
			return toks.get(pos++);
		}

		void expect(String word) throws FtException {
			if (!accept(word)) {
				throw new FtException(400, "Parse error: expected " + word + (atEnd() ? " at the end" : " near " + toks.get(pos).text));
			}
		}

		void end() throws FtException {
			if (!atEnd()) {
				throw new FtException(400, "Parse error near " + toks.get(pos).text);
			}
		}

		/** A table id or column name, bare or quoted. */
		String name() throws FtException {
			Tok t = next();
			if (t.kind == 'p') {
				throw new FtException(400, "Parse error: expected a name near " + t.text);
			}
			return t.text;
		}

		/** A value: quoted text or a bare number. */
		Tok value() throws FtException {
			Tok t = next();
			if (t.kind == 'v' || (t.kind == 'w' && t.text.matches("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?"))) {
				return t;
			}
			throw new FtException(400, "Parse error: expected a value near " + t.text);
		}

		/** A whole number, bare or quoted. */
		long number() throws FtException {
			Tok t = value();
			try {
				return Long.parseLong(t.text);
			} catch (NumberFormatException e) {
				throw new FtException(400, "Invalid number: " + t.text);
			}
		}
	}
}
