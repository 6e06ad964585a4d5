/*
 * Stand-in for the game's API server (the host the app's Requests and WebViewActivity name):
 * every path the app's tasks call plus the help/terms page and the clubs' shirt images (the app's
 * image hosts point here through cytalix.images.url), over plain HTTP on 127.0.0.1.
 * State lives in memory; clubs, players, fixtures and the other managers' teams are generated
 * from a fixed random seed. Every answer is HTTP 200: JSON, HTML for the pages, PNG for the shirts.
 * This class holds the HTTP plumbing, the start-up paths and the season clock; Season, Accounts,
 * Teams and Leagues serve the rest.
 */
package com.cytalix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class GameServer {
	static final int SEED = 20250816;

	final Random mRandom = new Random(SEED + 1);
	final Season mSeason;
	final Accounts mAccounts;
	final Teams mTeams;
	final Leagues mLeagues;
	boolean mGameClosed;
	PublicKey mPlayKey;
	private HttpServer mHttp;
	private ExecutorService mExecutor;

	private GameServer() {
		mSeason = new Season(this);
		mAccounts = new Accounts(this);
		mTeams = new Teams(this);
		mLeagues = new Leagues(this);
		mAccounts.seedManagers();
		mLeagues.seedPrizeLeagues();
	}

	/** A new server listening on a free port of 127.0.0.1. */
	public static GameServer start() throws IOException {
		GameServer server = new GameServer();
		server.listen();
		return server;
	}

	private void listen() throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "game-server");
			t.setDaemon(true);
			return t;
		});
		mHttp.setExecutor(mExecutor);
		mHttp.createContext("/", this::serve);
		mHttp.start();
	}

	public String url() {
		return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
	}

	public void stop() {
		mHttp.stop(0);
		mExecutor.shutdownNow();
	}

	// ------------------------------------------------------------------ the stand-in's clock

	/** Plays the current matchweek: results, player points, each team's points; then the next one is current. */
	public synchronized void playMatchweek() {
		if (mSeason.over()) throw new IllegalStateException("The season is over");
		int week = mSeason.mCurrentWeek;
		mSeason.play();
		mTeams.scoreWeek(week);
		mLeagues.weekPlayed(week);
		mAccounts.weekPlayed(week);
	}

	public synchronized void setGameClosed(boolean closed) {
		mGameClosed = closed;
	}

	/** New fixtures from matchweek 1; every account loses its team (the seeded managers pick new ones). */
	public synchronized void startNewSeason() {
		mSeason.newSeason(mSeason.mSeasonIndex + 1);
		mGameClosed = false;
		mAccounts.newSeason();
		mLeagues.seedPrizeLeagues();
	}

	// ------------------------------------------------------------------ what tests read

	/** The last code "texted" to a phone: the number as typed, or with its country prefix. */
	public synchronized String lastSmsCode(String phone) {
		return mAccounts.lastSmsCode(phone);
	}

	/** The key Play signs purchases with; payment/google-verify accepts only data it verifies. */
	public synchronized void setPlayPublicKey(PublicKey key) {
		mPlayKey = key;
	}

	/** The stored account of a phone (as typed, or with its prefix): profile, balance, team, line-up, leagues; null if none. */
	public synchronized JSONObject account(String phone) {
		try {
			Accounts.Account a = mAccounts.byPhone(phone);
			return a == null ? null : mAccounts.snapshot(a);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored league of that name: admin, code, closed, start week, members and suspended team ids; null if none. */
	public synchronized JSONObject league(String name) {
		try {
			return mLeagues.snapshot(name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last help/contact message (name, email, subject, body, account), or null. */
	public synchronized Map<String, String> lastContactMessage() {
		return mAccounts.mContactMessages.isEmpty() ? null
				: mAccounts.mContactMessages.get(mAccounts.mContactMessages.size() - 1);
	}

	// ------------------------------------------------------------------ HTTP

	/** The parameters of one request: query string and form body together, in the order sent. */
	static class Req {
		final List<String[]> mParams = new ArrayList<>();

		String get(String name) {
			for (String[] p : mParams) if (p[0].equals(name)) return p[1];
			return null;
		}

		List<String> all(String name) {
			List<String> list = new ArrayList<>();
			for (String[] p : mParams) if (p[0].equals(name)) list.add(p[1]);
			return list;
		}

		/** name[key]=value pairs, e.g. players[12]=gk, in the order sent (name[] excluded). */
		Map<String, String> keyed(String name) {
			Map<String, String> map = new LinkedHashMap<>();
			for (String[] p : mParams) {
				if (p[0].startsWith(name + "[") && p[0].endsWith("]") && p[0].length() > name.length() + 2) {
					map.put(p[0].substring(name.length() + 1, p[0].length() - 1), p[1]);
				}
			}
			return map;
		}

		void parse(String text) {
			if (text == null || text.isEmpty()) return;
			for (String pair : text.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				mParams.add(new String[]{URLDecoder.decode(name, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8)});
			}
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Object reply;
		String type = "application/json; charset=utf-8";
		try {
			Req req = new Req();
			req.parse(exchange.getRequestURI().getRawQuery());
			req.parse(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
			String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			synchronized (this) {
				reply = route(path, req);
			}
			if (reply instanceof String) type = "text/html; charset=utf-8";
			if (reply instanceof byte[]) type = "image/png";
		} catch (Exception e) {
			reply = error(500, "Server error", String.valueOf(e));
		}
		byte[] body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private Object route(String path, Req r) throws Exception {
		switch (path) {
			case "version/app": return o("android", 1);
			case "version": return o("cache", 1, "language", 1);
			case "default/country-language": return o("language", "en");
			case "default/config": return config();
			case "language/translations": return translations(r.get("language"));
			case "widgets/country-list": return countries();
			case "help/terms": return terms(r);
		}
		if (path.startsWith("static/design/shirts/android/")) return shirt(path);
		Object reply = mSeason.handle(path, r);
		if (reply == null) reply = mAccounts.handle(path, r);
		if (reply == null) reply = mTeams.handle(path, r);
		if (reply == null) reply = mLeagues.handle(path, r);
		return reply != null ? reply : error(404, "Not found", "No such path: " + path);
	}

	/**
	 * A club's shirt (static/design/shirts/android/[GK/]ALIAS@2x.png): a plain square in a colour
	 * of the club's own, darker for the goalkeeper; EMPTY is a light grey one.
	 */
	private static byte[] shirt(String path) throws IOException {
		String alias = path.substring(path.lastIndexOf('/') + 1).replace("@2x.png", "");
		Color colour = alias.equals("EMPTY") ? Color.LIGHT_GRAY
				: Color.getHSBColor(Math.floorMod(alias.hashCode(), 360) / 360f, 0.7f, path.contains("/GK/") ? 0.45f : 0.9f);
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	static final int MAX_FROM_ONE_TEAM = 3;
	static final double START_BANK = 100.0;
	static final int[] MAX_POSITIONS = {2, 5, 5, 3};
	static final int[] MIN_POSITIONS = {1, 3, 2, 1};
	/** id, name, dialling prefix */
	static final Object[][] COUNTRIES = {{1, "Vietnam", 84}, {2, "United Kingdom", 44}, {3, "United States", 1},
			{4, "Cyprus", 357}, {5, "Germany", 49}};

	private JSONObject config() throws Exception {
		JSONObject max = new JSONObject(), min = new JSONObject();
		for (int i = 0; i < 4; i++) {
			max.put(Season.POSITIONS[i], MAX_POSITIONS[i]);
			min.put(Season.POSITIONS[i], MIN_POSITIONS[i]);
		}
		JSONArray languages = new JSONArray();
		languages.put(o("key", "en", "value", "English", "flagId", 2));
		languages.put(o("key", "vi", "value", "Ti\u1EBFng Vi\u1EC7t", "flagId", 1));
		return o("registerConfig", o("maxFromOneTeam", MAX_FROM_ONE_TEAM, "startBank", START_BANK,
				"maxPositions", max, "minPositions", min), "languages", languages,
				"positionAbbr", o(Season.GK, "GK", Season.DEF, "DEF", Season.MID, "MID", Season.FWD, "FWD"));
	}

	private JSONObject countries() throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < COUNTRIES.length; i++) {
			Object[] c = COUNTRIES[i];
			items.put(o("@sort", i + 1, "id", c[0], "name", c[1], "image", "flags/" + c[0] + ".png", "prefix", c[2]));
		}
		return o("active", 1, "items", items);
	}

	static Object[] country(int id) {
		for (Object[] c : COUNTRIES) if ((Integer) c[0] == id) return c;
		return null;
	}

	/** English source text to translated text; English itself needs none. */
	private JSONObject translations(String language) throws Exception {
		if (!"vi".equals(language)) return new JSONObject();
		return o("OK", "\u0110\u1ED3ng \u00FD", "Cancel", "H\u1EE7y", "No connection", "Kh\u00F4ng c\u00F3 k\u1EBFt n\u1ED1i",
				"pts", "\u0111i\u1EC3m",
				"Play now", "Ch\u01A1i ngay", "Sign in", "\u0110\u0103ng nh\u1EADp", "How to play", "C\u00E1ch ch\u01A1i",
				"Do you want to leave this league?", "B\u1EA1n c\u00F3 mu\u1ED1n r\u1EDDi gi\u1EA3i \u0111\u1EA5u n\u00E0y kh\u00F4ng?",
				"Payment was successfully verified", "Thanh to\u00E1n \u0111\u00E3 \u0111\u01B0\u1EE3c x\u00E1c nh\u1EADn",
				"Payment was not approved", "Thanh to\u00E1n kh\u00F4ng \u0111\u01B0\u1EE3c ch\u1EA5p nh\u1EADn",
				"Please sign in again", "Vui l\u00F2ng \u0111\u0103ng nh\u1EADp l\u1EA1i",
				"Wrong phone number or password", "Sai s\u1ED1 \u0111i\u1EC7n tho\u1EA1i ho\u1EB7c m\u1EADt kh\u1EA9u",
				"Wrong code", "M\u00E3 kh\u00F4ng \u0111\u00FAng",
				"This team name is already taken", "T\u00EAn \u0111\u1ED9i n\u00E0y \u0111\u00E3 \u0111\u01B0\u1EE3c s\u1EED d\u1EE5ng",
				"The game is closed", "Tr\u00F2 ch\u01A1i \u0111ang t\u1EA1m \u0111\u00F3ng",
				"Not enough coins", "Kh\u00F4ng \u0111\u1EE7 xu",
				"Wrong league code", "M\u00E3 gi\u1EA3i \u0111\u1EA5u kh\u00F4ng \u0111\u00FAng");
	}

	private String terms(Req r) {
		boolean vi = "vi".equals(r.get("language"));
		String title = vi ? "\u0110i\u1EC1u kho\u1EA3n s\u1EED d\u1EE5ng" : "Terms of use";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>You pick a squad of 15 players within a budget of \u00A3" + START_BANK
				+ "m, with at most " + MAX_FROM_ONE_TEAM + " players from one club. Points come from your players'"
				+ " real performances each matchweek. Coins bought in the app pay for extra transfers and chips;"
				+ " they cannot be exchanged for money.</p><p>One account per phone number. We use your phone number"
				+ " to sign you in and to send confirmation codes.</p></body></html>";
	}

	// ------------------------------------------------------------------ JSON helpers

	/** A JSON object from name, value pairs. */
	static JSONObject o(Object... pairs) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** The error object every task reads ("code" marks it; the app shows "name"). */
	static JSONObject error(int code, String name, String message) {
		return o("name", name, "status", code, "code", code, "type", code == 401 ? "unauthorized" : code == 404
				? "not_found" : code == 500 ? "server_error" : "bad_request", "message", message);
	}

	static JSONObject unauthorized() {
		return error(401, "Please sign in again", "The access token is missing or no longer valid");
	}

	static JSONObject ok() {
		return o("status", "ok");
	}

	/** An action refused: status "error" with the message the app shows. */
	static JSONObject fail(String message) {
		return o("status", "error", "message", message);
	}

	/** A Status-model refusal: {"status":"error","errors":{field: message}}. */
	static JSONObject invalid(String field, String message) {
		return o("status", "error", "errors", o(field, message));
	}

	/** A BOOLEAN field as the app's models read it. */
	static String b(boolean value) {
		return value ? "1" : "0";
	}

	static int intOr(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	static double round1(double value) {
		return Math.round(value * 10) / 10.0;
	}
}
