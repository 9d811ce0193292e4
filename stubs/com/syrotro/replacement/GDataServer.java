/* Replacement for the GData upload servers of Google Calendar (event feed, JSON-C) and Google Docs (document feed, CSV upload): not the real services. They keep what is posted; a run reads it back through getEvents() and getDocuments(). */
package com.syrotro.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import net.arnx.jsonic.JSON;

/**
 * Calendar: POST /calendar/feeds/default/private/full?alt=jsonc with {"data": event}. As GData did,
 * a post without a known gsessionid is answered 302 with a Location that carries a new gsessionid;
 * the post there is stored and answered 201 with the event. Docs: POST
 * /feeds/default/private/full with the file as the body and its name in the Slug header; answered
 * 201 with the document's Atom entry. Both need a token of the sign-in server (else 401).
 */
public class GDataServer {

	private static final String CALENDAR_PATH = "/calendar/feeds/default/private/full";
	private static final String DOCS_PATH = "/feeds/default/private/full";

	/** A document as uploaded. */
	public static class Document {
		public final String id;
		public final String title;
		public final String contentType;
		public final String content;

		Document(String id, String title, String contentType, String content) {
			this.id = id;
			this.title = title;
			this.contentType = contentType;
			this.content = content;
		}
	}

	private final SignInServer mSignIn;
	private final Set<String> mSessions = new HashSet<String>();
	private final List<Map<String, Object>> mEvents = new ArrayList<Map<String, Object>>();
	private final List<Document> mDocuments = new ArrayList<Document>();

	GDataServer(SignInServer signIn) {
		mSignIn = signIn;
	}

	void register(HttpServer server) {
		server.createContext(CALENDAR_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleCalendar(ex);
			}
		});
		server.createContext(DOCS_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleDocs(ex);
			}
		});
	}

	/** The stored events (the "data" objects with id, kind and selfLink added), oldest first. */
	public synchronized List<Map<String, Object>> getEvents() {
		return new ArrayList<Map<String, Object>>(mEvents);
	}

	/** The stored documents, oldest first. */
	public synchronized List<Document> getDocuments() {
		return new ArrayList<Document>(mDocuments);
	}

	@SuppressWarnings("unchecked")
	private void handleCalendar(HttpExchange ex) throws IOException {
		if (!CALENDAR_PATH.equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
			ReplacementServers.send(ex, 404, null, null);
			return;
		}
		String body = ReplacementServers.readBody(ex);
		if (!mSignIn.authorize(ex)) {
			return;
		}
		String session = ReplacementServers.query(ex).get("gsessionid");
		boolean known;
		synchronized (this) {
			known = session != null && mSessions.contains(session);
			if (!known) {
				session = UUID.randomUUID().toString().replace("-", "");
				mSessions.add(session);
			}
		}
		if (!known) {
			ex.getResponseHeaders().set("Location", ReplacementServers.hostUrl(ex) + CALENDAR_PATH + "?alt=jsonc&gsessionid=" + session);
			ReplacementServers.send(ex, 302, null, null);
			return;
		}
		Object data = null;
		try {
			Object root = JSON.decode(body);
			if (root instanceof Map) {
				data = ((Map<String, Object>) root).get("data");
			}
		} catch (RuntimeException e) {
			data = null;
		}
		if (!(data instanceof Map)) {
			ReplacementServers.send(ex, 400, "text/plain; charset=UTF-8", "Invalid event");
			return;
		}
		Map<String, Object> event = new LinkedHashMap<String, Object>((Map<String, Object>) data);
		String id = UUID.randomUUID().toString().replace("-", "");
		event.put("kind", "calendar#event");
		event.put("id", id);
		event.put("selfLink", ReplacementServers.hostUrl(ex) + CALENDAR_PATH + "/" + id + "?alt=jsonc");
		event.put("created", now());
		synchronized (this) {
			mEvents.add(event);
		}
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("apiVersion", "2.6");
		res.put("data", event);
		ReplacementServers.send(ex, 201, "application/json; charset=UTF-8", JSON.encode(res));
	}

	private void handleDocs(HttpExchange ex) throws IOException {
		if (!DOCS_PATH.equals(ex.getRequestURI().getPath()) || !"POST".equals(ex.getRequestMethod())) {
			ReplacementServers.send(ex, 404, null, null);
			return;
		}
		String body = ReplacementServers.readBody(ex);
		if (!mSignIn.authorize(ex)) {
			return;
		}
		String title = ex.getRequestHeaders().getFirst("Slug");
		if (title == null) {
			title = "Untitled";
		}
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String id = UUID.randomUUID().toString().replace("-", "");
		synchronized (this) {
			mDocuments.add(new Document(id, title, contentType, body));
		}
		String link = ReplacementServers.hostUrl(ex) + DOCS_PATH + "/document%3A" + id;
		String entry = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gd='http://schemas.google.com/g/2005'>"
				+ "<id>" + link + "</id>"
				+ "<updated>" + now() + "</updated>"
				+ "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/docs/2007#spreadsheet'/>"
				+ "<title>" + xml(title) + "</title>"
				+ "<gd:resourceId>spreadsheet:" + id + "</gd:resourceId>"
				+ "<link rel='self' type='application/atom+xml' href='" + link + "'/>"
				+ "</entry>";
		ReplacementServers.send(ex, 201, "application/atom+xml; charset=UTF-8", entry);
	}

	private static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
