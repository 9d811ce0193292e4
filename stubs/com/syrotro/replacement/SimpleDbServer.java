/* Replacement for Amazon SimpleDB (the 2009-04-15 query API that the AWS SDK's AmazonSimpleDBClient speaks), in memory: not the real service. Signatures are not checked. */
package com.syrotro.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Form POSTs to "/" with Action=PutAttributes, DeleteAttributes (of a whole item) or Select (the
 * calls of aws/SimpleDB and aws/RallySimpleDB). Domains exist only once created: a run creates the
 * app's domain with createDomain(), as its owner did on the real service. Select takes "select * |
 * itemName() from `domain` [where a op 'value' {and ...}] [order by a [asc|desc]] [limit n]" with op
 * one of = &lt; &gt; like; values are compared as strings (lexicographically), as SimpleDB does.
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
				deleteItem(p);
				result = "";
			} else if ("Select".equals(action)) {
				result = "<SelectResult>" + select(required(p, "SelectExpression"), p.get("NextToken")) + "</SelectResult>";
			} else {
				// Any other action, including CreateDomain, GetAttributes and BatchPutAttributes,
				// which the real SimpleDB answers, ends here as InvalidAction. Domains come only
				// from createDomain().
				throw new SdbException(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
			}
			// BoxUsage is a fixed figure here, whereas the real service reports the usage each
			// request cost.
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

	/**
	 * Expected.N conditions of a conditional put are ignored here, so they never hold the write
	 * back; SimpleDB fails the put when a condition does not hold. The service's limits on value
	 * size and attributes per item are not checked either.
	 */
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

	private synchronized void deleteItem(Map<String, String> p) throws SdbException {
		domain(required(p, "DomainName")).remove(required(p, "ItemName"));
	}

	// ---- Select ----

	/** Tokens: names, `quoted names`, 'values', operators; keywords are names. */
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
				} else if (c == '`' || c == '\'') {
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
				} else if ("=<>()*".indexOf(c) >= 0) {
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

		/** Takes the next token if it is the keyword or operator (keywords ignore case). */
		boolean accept(String word) {
			if (!atEnd() && kinds.get(pos) != 'v' && kinds.get(pos) != 'q' && tokens.get(pos).equalsIgnoreCase(word)) {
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
		boolean namesOnly = lx.accept("itemName");
		if (namesOnly) {
			lx.expect("(");
			lx.expect(")");
		} else {
			lx.expect("*");
		}
		lx.expect("from");
		final Map<String, Map<String, List<String>>> items = domain(lx.name());

		Set<String> whereNames = new HashSet<String>();
		List<Predicate<Map<String, List<String>>>> where = new ArrayList<Predicate<Map<String, List<String>>>>();
		if (lx.accept("where")) {
			do {
				where.add(predicate(lx, whereNames));
			} while (lx.accept("and"));
		}
		final String sortName;
		boolean descending = false;
		if (lx.accept("order")) {
			lx.expect("by");
			sortName = lx.name();
			if (!whereNames.contains(sortName)) {
				throw new SdbException(400, "InvalidSortExpression", "The sort attribute must be present in at least one of the predicates, and the predicate cannot include the is null operator.");
			}
			descending = !lx.accept("asc") && lx.accept("desc");
		} else {
			sortName = null;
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
			if (where.stream().allMatch(condition -> condition.test(e.getValue()))) {
				names.add(e.getKey());
			}
		}
		if (sortName != null) {
			Collections.sort(names, Comparator.comparing((String item) -> {
				List<String> values = items.get(item).get(sortName);
				return values == null ? "" : Collections.min(values);
			}));
			if (descending) {
				Collections.reverse(names);
			}
		}
		int offset = 0;
		// NextToken here is only the decimal offset into the matched, sorted names, written out
		// below as end; SimpleDB hands out an opaque token instead. A client that passes the token
		// back unchanged works with either.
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
					for (String value : a.getValue()) {
						sb.append("<Attribute><Name>").append(GDataServer.xml(a.getKey())).append("</Name><Value>")
								.append(GDataServer.xml(value)).append("</Value></Attribute>");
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

	/** "name op 'value'": true for an item when any value of the attribute satisfies it ('%' in a like value matches any text). */
	private static Predicate<Map<String, List<String>>> predicate(Lexer lx, Set<String> names) throws SdbException {
		final String name = lx.name();
		names.add(name);
		// Each operator character is its own token, so "a >= '5'" takes ">" as op and then fails
		// at "=" with "expected a quoted value", and "!" fails already in the lexer. SimpleDB
		// accepts >=, <= and != in a Select.
		final String op = lx.atEnd() ? "" : lx.tokens.get(lx.pos++).toLowerCase();
		final String value = lx.value();
		final Pattern like;
		if ("like".equals(op)) {
			StringBuilder re = new StringBuilder();
			for (char c : value.toCharArray()) {
				re.append(c == '%' ? ".*" : Pattern.quote(String.valueOf(c)));
			}
			like = Pattern.compile(re.toString(), Pattern.DOTALL);
		} else if (op.equals("=") || op.equals("<") || op.equals(">")) {
			like = null;
		} else {
			throw invalid("operator " + op);
		}
		return attrs -> {
			List<String> values = attrs.get(name);
			if (values != null) {
				for (String v : values) {
					if (like != null ? like.matcher(v).matches() : compare(v, op, value)) {
						return true;
					}
				}
			}
			return false;
		};
	}

	private static boolean compare(String v, String op, String value) {
		int c = v.compareTo(value);
		return op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : c > 0;
	}
}
