package com.draretro.nineandnine.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's online highscore server (http://highscores.example/), which can't be
 * had here: a small HTTP server on 127.0.0.1 (ephemeral port) keeping the tables in memory.
 * <ul>
 * <li>{@code GET /add_high_score_nine?highscore=<url-encoded JSON>} stores the entry in the table of
 * its "t" (difficulty + 1). A "k" of -1 or unknown in that table gets a new positive key, a known
 * key updates its entry. Answers the stored entry as a JSON object with its "k".</li>
 * <li>{@code GET /query_high_scores_nine{d}?hs=2} answers table d + 1, best score first, as a JSON
 * array of objects with "k", "u", "s", "d", "l" ({@code []} for an empty table).</li>
 * </ul>
 */
public final class HighscoreServer {

	private final HttpServer http;
	private final Map<Integer, List<JSONObject>> tables = new HashMap<>();
	private long lastKey = 0;

	public HighscoreServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The base address, e.g. http://127.0.0.1:41234/ */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The entries stored in table t, as received (signature "z" included), in arrival order. */
	public synchronized List<JSONObject> table(int t) {
		return new ArrayList<>(tables.getOrDefault(t, new ArrayList<>()));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String body;
		try {
			if (path.equals("/add_high_score_nine")) {
				body = add(new JSONObject(param(ex.getRequestURI().getRawQuery(), "highscore"))).toString();
			} else if (path.startsWith("/query_high_scores_nine")) {
				body = query(Integer.parseInt(path.substring("/query_high_scores_nine".length())) + 1).toString();
			} else {
				status = 404;
				body = "";
			}
		} catch (Exception e) {
			status = 400;
			body = "";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		throw new IllegalArgumentException("no " + name);
	}

	private synchronized JSONObject add(JSONObject entry) throws Exception {
		List<JSONObject> table = tables.computeIfAbsent(entry.getInt("t"), t -> new ArrayList<>());
		long key = entry.optLong("k", -1);
		for (int i = 0; i < table.size(); i++) {
			if (key > 0 && table.get(i).getLong("k") == key) {
				table.set(i, entry);
				return entry;
			}
		}
		entry.put("k", ++lastKey);
		table.add(entry);
		return entry;
	}

	private synchronized JSONArray query(int t) throws Exception {
		List<JSONObject> sorted = table(t);
		sorted.sort((a, b) -> Long.compare(b.optLong("s"), a.optLong("s")));
		JSONArray out = new JSONArray();
		for (JSONObject e : sorted) {
			JSONObject row = new JSONObject();
			for (String f : new String[] { "k", "u", "s", "d", "l" }) {
				row.put(f, e.opt(f));
			}
			out.put(row);
		}
		return out;
	}
}
