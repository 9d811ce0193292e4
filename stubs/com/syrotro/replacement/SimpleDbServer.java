/* Replacement for Amazon SimpleDB (the 2009-04-15 query API that the AWS SDK's AmazonSimpleDBClient speaks), in memory: not the real service. Signatures are not checked. */
package com.syrotro.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Form POSTs to "/" with Action=PutAttributes, DeleteAttributes or Select (the calls of aws/SimpleDB
 * and aws/RallySimpleDB). Domains exist only once created: a run creates the app's domain with
 * createDomain(), as its owner did on the real service. Select takes "select * | itemName() |
 * count(*) | a, b from `domain` [where ...] [order by a [asc|desc]] [limit n]", the where clause
 * made of = != &lt; &gt; &lt;= &gt;= like, and, or, parentheses and every(); values are quoted and
 * compared as strings (lexicographically), as SimpleDB does.
 */
public class SimpleDbServer {

	private static final String NS = "http://sdb.amazonaws.com/doc/2009-04-15/";
	private static final int DEFAULT_LIMIT = 100;
	private static final int MAX_LIMIT = 2500;

	/** domain -> item name -> attribute name -> values */
	private final Map<String, Map<String, Map<String, List<String>>>> mDomains = new LinkedHashMap<String, Map<String, Map<String, List<String>>>>();

	void register(HttpServer server) {
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleAction(ex);
			}
		});
	}

	/** Creates the domain if it does not exist. */
	public synchronized void createDomain(String domain) {
		if (!mDomains.containsKey(domain)) {
			mDomains.put(domain, new LinkedHashMap<String, Map<String, List<String>>>());
		}
	}

	/** A copy of the items of a domain (item name -> attribute name -> values), or null without the domain. */
	public synchronized Map<String, Map<String, List<String>>> getItems(String domain) {
		Map<String, Map<String, List<String>>> items = mDomains.get(domain);
		if (items == null) {
			return null;
		}
		Map<String, Map<String, List<String>>> copy = new LinkedHashMap<String, Map<String, List<String>>>();
		for (Map.Entry<String, Map<String, List<String>>> e : items.entrySet()) {
			copy.put(e.getKey(), copyAttributes(e.getValue()));
		}
		return copy;
	}

	private static Map<String, List<String>> copyAttributes(Map<String, List<String>> attrs) {
		Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, List<String>> a : attrs.entrySet()) {
			copy.put(a.getKey(), new ArrayList<String>(a.getValue()));
		}
		return copy;
	}

	/** An error answer of the service. */
	private static class SdbException extends Exception {
		final int status;
		final String code;

		SdbException(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private void handleAction(HttpExchange ex) throws IOException {
		Map<String, String> p = ReplacementServers.query(ex);
		if ("POST".equals(ex.getRequestMethod())) {
			p.putAll(ReplacementServers.parseForm(ReplacementServers.readBody(ex)));
		}
		String action = p.get("Action");
		if (action == null) {
			ReplacementServers.send(ex, 404, null, null);
			return;
		}
		try {
			String result;
			if ("PutAttributes".equals(action)) {
				putAttributes(p);
				result = "";
			} else if ("DeleteAttributes".equals(action)) {
				deleteAttributes(p);
				result = "";
			} else if ("Select".equals(action)) {
				result = "<SelectResult>" + select(required(p, "SelectExpression"), p.get("NextToken")) + "</SelectResult>";
			} else {
				throw new SdbException(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
			}
			String xml = "<?xml version=\"1.0\"?>\n<" + action + "Response xmlns=\"" + NS + "\">" + result
					+ "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId><BoxUsage>0.0000219907</BoxUsage></ResponseMetadata></"
					+ action + "Response>";
			ReplacementServers.send(ex, 200, "text/xml", xml);
		} catch (SdbException e) {
			String xml = "<?xml version=\"1.0\"?>\n<Response><Errors><Error><Code>" + e.code + "</Code><Message>" + GDataServer.xml(e.getMessage())
					+ "</Message><BoxUsage>0.0000219907</BoxUsage></Error></Errors><RequestID>" + UUID.randomUUID() + "</RequestID></Response>";
			ReplacementServers.send(ex, e.status, "text/xml", xml);
		}
	}

	private static String required(Map<String, String> p, String name) throws SdbException {
		String value = p.get(name);
		if (value == null) {
			throw new SdbException(400, "MissingParameter", "The request must contain the parameter " + name);
		}
		return value;
	}

	private Map<String, Map<String, List<String>>> domain(String name) throws SdbException {
		Map<String, Map<String, List<String>>> items = mDomains.get(name);
		if (items == null) {
			throw new SdbException(400, "NoSuchDomain", "The specified domain does not exist.");
		}
		return items;
	}

	private synchronized void putAttributes(Map<String, String> p) throws SdbException {
		Map<String, Map<String, List<String>>> items = domain(required(p, "DomainName"));
		String itemName = required(p, "ItemName");
		Map<String, List<String>> attrs = items.get(itemName);
		if (attrs == null) {
			attrs = new LinkedHashMap<String, List<String>>();
		}
		attrs = copyAttributes(attrs);
		// replaced names lose their old values first, then every value is added
		for (int i = 1; p.containsKey("Attribute." + i + ".Name"); i++) {
			if ("true".equalsIgnoreCase(p.get("Attribute." + i + ".Replace"))) {
				attrs.remove(p.get("Attribute." + i + ".Name"));
			}
		}
		int n = 0;
		for (int i = 1; p.containsKey("Attribute." + i + ".Name"); i++, n++) {
			String name = p.get("Attribute." + i + ".Name");
			String value = required(p, "Attribute." + i + ".Value");
			List<String> values = attrs.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				attrs.put(name, values);
			}
			if (!values.contains(value)) {
				values.add(value);
			}
		}
		if (n == 0) {
			throw new SdbException(400, "MissingParameter", "No attributes");
		}
		items.put(itemName, attrs);
	}

	private synchronized void deleteAttributes(Map<String, String> p) throws SdbException {
		Map<String, Map<String, List<String>>> items = domain(required(p, "DomainName"));
		String itemName = required(p, "ItemName");
		Map<String, List<String>> attrs = items.get(itemName);
		if (attrs == null) {
			return;
		}
		if (!p.containsKey("Attribute.1.Name")) {
			items.remove(itemName);
			return;
		}
		for (int i = 1; p.containsKey("Attribute." + i + ".Name"); i++) {
			String name = p.get("Attribute." + i + ".Name");
			String value = p.get("Attribute." + i + ".Value");
			List<String> values = attrs.get(name);
			if (values != null && value != null) {
				values.remove(value);
			}
			if (values != null && (value == null || values.isEmpty())) {
				attrs.remove(name);
			}
		}
		if (attrs.isEmpty()) {
			items.remove(itemName);
		}
	}

	// ---- Select ----

	private interface Cond {
		boolean test(String itemName, Map<String, List<String>> attrs);
	}

	/** Tokens: names, `quoted names`, 'values' / "values", operators; keywords are names. */
	private static class Lexer {
		final List<String> tokens = new ArrayList<String>();
		final List<Character> kinds = new ArrayList<Character>(); // n name, q quoted name, v value, o operator
		int pos;

		Lexer(String s) throws SdbException {
			int i = 0;
			while (i < s.length()) {
				char c = s.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '`' || c == '\'' || c == '"') {
					StringBuilder sb = new StringBuilder();
					i++;
					while (true) {
						if (i >= s.length()) {
							throw invalid("unclosed quote");
						}
						char d = s.charAt(i++);
						if (d == c) {
							if (i < s.length() && s.charAt(i) == c) {
								sb.append(c);
								i++;
							} else {
								break;
							}
						} else {
							sb.append(d);
						}
					}
					add(sb.toString(), c == '`' ? 'q' : 'v');
				} else if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
					int start = i;
					while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$')) {
						i++;
					}
					add(s.substring(start, i), 'n');
				} else if ((c == '!' || c == '<' || c == '>') && i + 1 < s.length() && s.charAt(i + 1) == '=') {
					add(s.substring(i, i + 2), 'o');
					i += 2;
				} else if ("=<>(),*".indexOf(c) >= 0) {
					add(String.valueOf(c), 'o');
					i++;
				} else {
					throw invalid("unexpected " + c);
				}
			}
		}

		private void add(String token, char kind) {
			tokens.add(token);
			kinds.add(kind);
		}

		boolean atEnd() {
			return pos >= tokens.size();
		}

		/** Whether the next token is the keyword or operator (keywords ignore case). */
		boolean peek(String word) {
			return !atEnd() && kinds.get(pos) != 'v' && kinds.get(pos) != 'q' && tokens.get(pos).equalsIgnoreCase(word);
		}

		boolean accept(String word) {
			if (peek(word)) {
				pos++;
				return true;
			}
			return false;
		}

		void expect(String word) throws SdbException {
			if (!accept(word)) {
				throw invalid("expected " + word);
			}
		}

		String name() throws SdbException {
			if (atEnd() || (kinds.get(pos) != 'n' && kinds.get(pos) != 'q')) {
				throw invalid("expected a name");
			}
			return tokens.get(pos++);
		}

		String value() throws SdbException {
			if (atEnd() || kinds.get(pos) != 'v') {
				throw invalid("expected a quoted value");
			}
			return tokens.get(pos++);
		}
	}

	private static SdbException invalid(String message) {
		return new SdbException(400, "InvalidQueryExpression", "The specified query expression syntax is not valid: " + message);
	}

	private synchronized String select(String expression, String nextToken) throws SdbException {
		Lexer lx = new Lexer(expression);
		lx.expect("select");
		List<String> output = null; // null: all attributes
		boolean count = false;
		boolean namesOnly = false;
		if (lx.accept("*")) {
			output = null;
		} else if (lx.accept("count")) {
			lx.expect("(");
			lx.expect("*");
			lx.expect(")");
			count = true;
		} else if (lx.peek("itemName") && lx.pos + 1 < lx.tokens.size() && "(".equals(lx.tokens.get(lx.pos + 1))) {
			lx.pos++;
			lx.expect("(");
			lx.expect(")");
			namesOnly = true;
		} else {
			output = new ArrayList<String>();
			do {
				output.add(lx.name());
			} while (lx.accept(","));
		}
		lx.expect("from");
		Map<String, Map<String, List<String>>> items = domain(lx.name());

		Set<String> whereNames = new HashSet<String>();
		Cond where = null;
		if (lx.accept("where")) {
			where = orExpr(lx, whereNames);
		}
		String sortName = null;
		boolean desc = false;
		if (lx.accept("order")) {
			lx.expect("by");
			if (lx.peek("itemName") && lx.pos + 1 < lx.tokens.size() && "(".equals(lx.tokens.get(lx.pos + 1))) {
				lx.pos++;
				lx.expect("(");
				lx.expect(")");
				sortName = "itemName()";
			} else {
				sortName = lx.name();
				if (!whereNames.contains(sortName)) {
					throw new SdbException(400, "InvalidSortExpression", "The sort attribute must be present in at least one of the predicates, and the predicate cannot include the is null operator.");
				}
			}
			if (lx.accept("desc")) {
				desc = true;
			} else {
				lx.accept("asc");
			}
		}
		int limit = DEFAULT_LIMIT;
		if (lx.accept("limit")) {
			try {
				limit = Integer.parseInt(lx.name());
			} catch (NumberFormatException e) {
				throw invalid("limit");
			}
			if (limit < 1 || limit > MAX_LIMIT) {
				throw new SdbException(400, "InvalidParameterValue", "Value (" + limit + ") for parameter Limit is invalid.");
			}
		}
		if (!lx.atEnd()) {
			throw invalid("unexpected " + lx.tokens.get(lx.pos));
		}

		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, Map<String, List<String>>> e : items.entrySet()) {
			if (where == null || where.test(e.getKey(), e.getValue())) {
				names.add(e.getKey());
			}
		}
		if (count) {
			return "<Item><Name>Domain</Name><Attribute><Name>Count</Name><Value>" + names.size() + "</Value></Attribute></Item>";
		}
		if (sortName != null) {
			final String sort = sortName;
			final Map<String, Map<String, List<String>>> all = items;
			Comparator<String> cmp = new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return sortKey(a).compareTo(sortKey(b));
				}

				private String sortKey(String item) {
					if ("itemName()".equals(sort)) {
						return item;
					}
					List<String> values = all.get(item).get(sort);
					return values == null ? "" : Collections.min(values);
				}
			};
			Collections.sort(names, desc ? Collections.reverseOrder(cmp) : cmp);
		}
		int offset = 0;
		if (nextToken != null) {
			try {
				offset = Integer.parseInt(nextToken);
			} catch (NumberFormatException e) {
				throw new SdbException(400, "InvalidNextToken", "The specified next token is not valid.");
			}
		}
		StringBuilder sb = new StringBuilder();
		int end = Math.min(names.size(), offset + limit);
		for (int i = offset; i < end; i++) {
			String itemName = names.get(i);
			sb.append("<Item><Name>").append(GDataServer.xml(itemName)).append("</Name>");
			if (!namesOnly) {
				for (Map.Entry<String, List<String>> a : items.get(itemName).entrySet()) {
					if (output == null || output.contains(a.getKey())) {
						for (String value : a.getValue()) {
							sb.append("<Attribute><Name>").append(GDataServer.xml(a.getKey())).append("</Name><Value>")
									.append(GDataServer.xml(value)).append("</Value></Attribute>");
						}
					}
				}
			}
			sb.append("</Item>");
		}
		if (end < names.size()) {
			sb.append("<NextToken>").append(end).append("</NextToken>");
		}
		return sb.toString();
	}

	private static Cond orExpr(Lexer lx, Set<String> names) throws SdbException {
		final Cond left = andExpr(lx, names);
		if (lx.accept("or")) {
			final Cond right = orExpr(lx, names);
			return (item, attrs) -> left.test(item, attrs) || right.test(item, attrs);
		}
		return left;
	}

	private static Cond andExpr(Lexer lx, Set<String> names) throws SdbException {
		final Cond left = predicate(lx, names);
		if (lx.accept("and")) {
			final Cond right = andExpr(lx, names);
			return (item, attrs) -> left.test(item, attrs) && right.test(item, attrs);
		}
		return left;
	}

	private static Cond predicate(Lexer lx, Set<String> names) throws SdbException {
		if (lx.accept("(")) {
			Cond inner = orExpr(lx, names);
			lx.expect(")");
			return inner;
		}
		final boolean every;
		final String name;
		if (lx.peek("every") && lx.pos + 1 < lx.tokens.size() && "(".equals(lx.tokens.get(lx.pos + 1))) {
			lx.pos++;
			lx.expect("(");
			name = lx.name();
			lx.expect(")");
			every = true;
		} else if (lx.peek("itemName") && lx.pos + 1 < lx.tokens.size() && "(".equals(lx.tokens.get(lx.pos + 1))) {
			lx.pos++;
			lx.expect("(");
			lx.expect(")");
			name = null;
			every = false;
		} else {
			name = lx.name();
			every = false;
		}
		if (name != null) {
			names.add(name);
		}
		final String op = lx.atEnd() ? "" : lx.tokens.get(lx.pos++).toLowerCase();
		final String value = lx.value();
		final Pattern like;
		if ("like".equals(op)) {
			StringBuilder re = new StringBuilder();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == '\\' && i + 1 < value.length()) {
					re.append(Pattern.quote(String.valueOf(value.charAt(++i))));
				} else if (c == '%') {
					re.append(".*");
				} else {
					re.append(Pattern.quote(String.valueOf(c)));
				}
			}
			like = Pattern.compile(re.toString(), Pattern.DOTALL);
		} else if (Arrays.asList("=", "!=", "<", ">", "<=", ">=").contains(op)) {
			like = null;
		} else {
			throw invalid("operator " + op);
		}
		return (item, attrs) -> {
			List<String> values;
			if (name == null) {
				values = Collections.singletonList(item);
			} else {
				values = attrs.get(name);
				if (values == null || values.isEmpty()) {
					return false;
				}
			}
			for (String v : values) {
				boolean hit = like != null ? like.matcher(v).matches() : compare(v, op, value);
				if (hit != every) {
					return hit;
				}
			}
			return every;
		};
	}

	private static boolean compare(String v, String op, String value) {
		int c = v.compareTo(value);
		switch (op) {
		case "=":
			return c == 0;
		case "!=":
			return c != 0;
		case "<":
			return c < 0;
		case ">":
			return c > 0;
		case "<=":
			return c <= 0;
		default:
			return c >= 0;
		}
	}
}
