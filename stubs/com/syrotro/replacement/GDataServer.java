/* Replacement for the GData upload servers of Google Calendar (event feed, JSON-C) and Google Docs (document feed, CSV upload): not the real services. They keep what is posted; a run reads it back through getEvents() and getDocuments(). */
package com.syrotro.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.arnx.jsonic.JSON;

/**
 * Calendar: POST /calendar/feeds/default/private/full?alt=jsonc with {"data": event}. As GData did,
 * a post without a known gsessionid is answered 302 with a Location that carries a new gsessionid;
 * the post there is stored and answered 201 with {"data": event}. Docs: POST
 * /feeds/default/private/full with the file as the body and its name in the Slug header; answered
 * 201 with an Atom entry of its title. Both need a token of the sign-in server (else 401).
 */
public class GDataServer {

	private static final String CALENDAR_PATH = "/calendar/feeds/default/private/full";
	private static final String DOCS_PATH = "/feeds/default/private/full";

	/** A document as uploaded. */
	public static class Document {
		public final String title;
		public final String contentType;
		public final String content;

		Document(String title, String contentType, String content) {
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

	/** The stored events (the "data" objects as posted), oldest first. */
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
				session = ReplacementServers.newId();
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
		synchronized (this) {
			mEvents.add((Map<String, Object>) data);
		}
		ReplacementServers.send(ex, 201, "application/json; charset=UTF-8", JSON.encode(Collections.singletonMap("data", data)));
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
		synchronized (this) {
			mDocuments.add(new Document(title, ex.getRequestHeaders().getFirst("Content-Type"), body));
		}
		String entry = "<?xml version='1.0' encoding='UTF-8'?><entry xmlns='http://www.w3.org/2005/Atom'><title>" + xml(title) + "</title></entry>";
		ReplacementServers.send(ex, 201, "application/atom+xml; charset=UTF-8", entry);
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
	}
}
