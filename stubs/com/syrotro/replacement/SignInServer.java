/* Replacement for Google's sign-in servers (the OAuth2 authorization and token endpoints and ClientLogin), plain: not the real service. It issues tokens and keeps them in the token store that the other replacement servers check. */
package com.syrotro.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.arnx.jsonic.JSON;

/**
 * Sign-in without accounts or passwords: any account may sign in. Access tokens (OAuth2) live
 * ACCESS_TOKEN_SECONDS; ClientLogin tokens live CLIENT_LOGIN_SECONDS. A run may register a token
 * handed out elsewhere (the device's AccountManager) with accept(), and expire tokens to test the
 * refresh paths.
 */
public class SignInServer {

	private static final int ACCESS_TOKEN_SECONDS = 3600;
	private static final int CLIENT_LOGIN_SECONDS = 14 * 24 * 3600;

	/** access or ClientLogin token -> expiry (ms) */
	private final Map<String, Long> mTokens = new HashMap<String, Long>();
	private final Set<String> mRefreshTokens = new HashSet<String>();
	private final Set<String> mCodes = new HashSet<String>();

	void register(HttpServer server) {
		server.createContext("/o/oauth2/auth", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleAuth(ex);
			}
		});
		server.createContext("/o/oauth2/token", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleToken(ex);
			}
		});
		server.createContext("/accounts/ClientLogin", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleClientLogin(ex);
			}
		});
	}

	// ---- token store ----

	/** Whether the token was issued (or accepted) and has neither expired nor been revoked. */
	private synchronized boolean isValid(String token) {
		Long expiry = token == null ? null : mTokens.get(token);
		return expiry != null && expiry.longValue() > System.currentTimeMillis();
	}

	/** Registers a token issued elsewhere (e.g. by the device's AccountManager) as a valid access token. */
	public synchronized void accept(String token) {
		mTokens.put(token, System.currentTimeMillis() + ACCESS_TOKEN_SECONDS * 1000L);
	}

	/** Makes the token expire now; the servers then answer 401 to it. */
	public synchronized void expire(String token) {
		if (mTokens.containsKey(token)) {
			mTokens.put(token, 0L);
		}
	}

	/** Issues an authorization code, as the consent page does when the user allows access. */
	private synchronized String issueCode() {
		String code = "4/" + ReplacementServers.newId();
		mCodes.add(code);
		return code;
	}

	/** The token a request carries: Authorization "GoogleLogin auth=" (ClientLogin) or the access_token query parameter (OAuth2). */
	private static String tokenOf(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			return auth.startsWith("GoogleLogin auth=") ? auth.substring("GoogleLogin auth=".length()).trim() : null;
		}
		return ReplacementServers.query(ex).get("access_token");
	}

	/** Whether the request carries a valid token; if not, answers 401 and returns false. */
	boolean authorize(HttpExchange ex) throws IOException {
		if (isValid(tokenOf(ex))) {
			return true;
		}
		ReplacementServers.send(ex, 401, "text/plain; charset=UTF-8", "Token invalid");
		return false;
	}

	private synchronized String issueToken(String prefix, int seconds) {
		String token = prefix + ReplacementServers.newId();
		mTokens.put(token, System.currentTimeMillis() + seconds * 1000L);
		return token;
	}

	// ---- endpoints ----

	/** GET: the user is taken to consent at once; redirects to redirect_uri with a new code. */
	private void handleAuth(HttpExchange ex) throws IOException {
		Map<String, String> q = ReplacementServers.query(ex);
		String redirectUri = q.get("redirect_uri");
		if (redirectUri == null || !"code".equals(q.get("response_type")) || q.get("client_id") == null) {
			ReplacementServers.send(ex, 400, "text/plain; charset=UTF-8", "invalid_request");
			return;
		}
		String state = q.get("state");
		String location = redirectUri + (redirectUri.indexOf('?') < 0 ? "?" : "&") + "code=" + issueCode()
				+ (state == null ? "" : "&state=" + java.net.URLEncoder.encode(state, "UTF-8"));
		ex.getResponseHeaders().set("Location", location);
		ReplacementServers.send(ex, 302, null, null);
	}

	private void handleToken(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			ReplacementServers.send(ex, 405, null, null);
			return;
		}
		Map<String, String> form = ReplacementServers.parseForm(ReplacementServers.readBody(ex));
		String grantType = form.get("grant_type");
		String clientId = form.get("client_id");
		if (clientId == null || clientId.length() == 0 || grantType == null) {
			tokenError(ex, "invalid_request");
			return;
		}
		if (!"authorization_code".equals(grantType) && !"refresh_token".equals(grantType)) {
			tokenError(ex, "unsupported_grant_type");
			return;
		}
		String refreshToken;
		synchronized (this) {
			if ("authorization_code".equals(grantType)) {
				refreshToken = mCodes.remove(form.get("code")) ? "1/" + ReplacementServers.newId() : null;
				if (refreshToken != null) {
					mRefreshTokens.add(refreshToken);
				}
			} else {
				refreshToken = mRefreshTokens.contains(form.get("refresh_token")) ? form.get("refresh_token") : null;
			}
		}
		if (refreshToken == null) {
			tokenError(ex, "invalid_grant");
			return;
		}
		Map<String, Object> res = new HashMap<String, Object>();
		res.put("access_token", issueToken("ya29.", ACCESS_TOKEN_SECONDS));
		res.put("token_type", "Bearer");
		res.put("expires_in", ACCESS_TOKEN_SECONDS);
		res.put("refresh_token", refreshToken);
		ReplacementServers.send(ex, 200, "application/json; charset=UTF-8", JSON.encode(res));
	}

	private void tokenError(HttpExchange ex, String error) throws IOException {
		ReplacementServers.send(ex, 400, "application/json; charset=UTF-8", "{\"error\":\"" + error + "\"}");
	}

	/** Form accountType, Email, Passwd, service, source: any account signs in. */
	private void handleClientLogin(HttpExchange ex) throws IOException {
		Map<String, String> form = ReplacementServers.parseForm(ReplacementServers.readBody(ex));
		String email = form.get("Email");
		if (!"POST".equals(ex.getRequestMethod()) || email == null || email.length() == 0) {
			ReplacementServers.send(ex, 403, "text/plain; charset=UTF-8", "Error=BadAuthentication\n");
			return;
		}
		String body = "SID=" + ReplacementServers.newId() + "\nLSID=" + ReplacementServers.newId() + "\nAuth=" + issueToken("DQ", CLIENT_LOGIN_SECONDS) + "\n";
		ReplacementServers.send(ex, 200, "text/plain; charset=UTF-8", body);
	}
}
