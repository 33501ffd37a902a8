// Stand-in for the app's REST backend, which can't be had: a small working server on the JDK's
// com.sun.net.httpserver and Gson that keeps users, coupons, bundles, stores, follows and activity in
// memory and computes every answer from that state. It listens on 127.0.0.1 only.
// Paths are those of BrireDorWebApiAccessor.BASE_URL ("http://127.0.0.1:PORT/v2/"); '//' collapses.
// BrireDor.URL prefixes served: bundles/{id}, stores/autocomplete?q=, barcode?type=&value=.
// Also stands in for the Spotzot pixel host (a coupon's szclickpixel may point at spotzot/...).
// Update events arrive as {"events":[{"type":"coupon_delete","timestamp":..,"payload":{..}}]}.
package com.briredor.stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.Collectors;
import java.util.zip.*;

public class StubServer {
	static final String PREFIX = "/v2";
	static final int PAGE = 20;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;

	private final int wantPort;
	private HttpServer http;
	private ExecutorService pool;
	private int port;

	// ---- state ----
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Coupon> coupons = new LinkedHashMap<>();
	final Map<Integer, Bndl> bundles = new LinkedHashMap<>();
	final Map<Integer, Store> stores = new LinkedHashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final List<Act> acts = new ArrayList<>();
	final Map<String, String> shortUrls = new HashMap<>();
	/** Requests of the stand-in for Spotzot's pixel host ("spotzot/..."), as their query strings. */
	final List<String> pixelHits = new ArrayList<>();
	/** The back office's beacon switch, sent to the apps as config's gimbal_enabled. */
	boolean gimbalEnabled;
	final Random rnd = new Random();
	final long started = System.currentTimeMillis();
	long clock;
	int nextUser = 1, nextBundle = 1, nextAct = 1;

	static final class User {
		int id, guid;
		String email, password, first, last, location, bio, avatar, cover, fbToken, gToken;
		boolean featured;
		Double lat, lon;
		JsonElement interests;
		long created, mtime;
		final Set<Integer> following = new LinkedHashSet<>(), followedBundles = new LinkedHashSet<>();
		final Map<String, Entry> wallet = new LinkedHashMap<>();
		final Map<String, Long> gone = new HashMap<>();
		final Map<Integer, Long> goneBundles = new HashMap<>();
		final List<JsonElement> invites = new ArrayList<>();
		final Map<String, Boolean> devices = new HashMap<>();
		final Map<String, String> tickets = new HashMap<>();
	}

	/** One coupon in a user's collection. */
	static final class Entry {
		long saved, mtime;
		boolean pub, reported;
		int redeem;
		Long redeemedAt;
		String srcType, srcData, complaint;
	}

	static final class Coupon {
		String guid, face, details, product, promo, barcode, barcodeType, start, expires;
		/** A partner's click pixel (szclickpixel), requested by the app on redeem. */
		String pixel;
		/** An online offer's web address ("url"): the app redeems it in the browser. None for in-store coupons. */
		String offer;
		int owner, store, type, snips, attempts, redemptions, reports;
		/** restricted: usable only within a mile of its store, as GET coupons/{guid}?lat=&long= approves. */
		boolean pub, processed, featured, sample, deleted, restricted;
		long created, mtime;
		final List<String> photos = new ArrayList<>();
	}

	static final class Bndl {
		int id, owner;
		String name, info;
		boolean pub, featured, deleted;
		long created, mtime;
		final List<String> guids = new ArrayList<>();
		final Set<Integer> followers = new LinkedHashSet<>();
	}

	static final class Store {
		int id;
		String guid, name, category, logo;
		double lat, lon;
		long created;
	}

	/** An activity-feed event; rendered against the current state when read. */
	static final class Act {
		int seq, actor, bundle, user;
		String verb;
		long at;
		final List<String> guids = new ArrayList<>();
	}

	static final class Part {
		String name, filename;
		byte[] data;
		String text() { return new String(data, UTF8); }
	}

	static final class Req {
		String method, rawQuery;
		String[] seg;
		Map<String, String> q;
		byte[] body;
		Headers h;
		String q(String k) { return q.get(k); }
		JsonElement json() {
			String s = new String(body, UTF8).trim();
			if (s.isEmpty()) return JsonNull.INSTANCE;
			try { return JsonParser.parseString(s); } catch (RuntimeException e) { throw new Fail(400, "Malformed JSON"); }
		}
		Map<String, Part> parts() { return multipart(body, h.getFirst("Content-Type")); }
	}

	static final class Fail extends RuntimeException {
		final int status;
		Fail(int status, String msg) { super(msg); this.status = status; }
	}

	static final class Resp {
		final int status; final String type; final byte[] data; final Map<String, String> headers = new HashMap<>();
		Resp(int status, String type, byte[] data) { this.status = status; this.type = type; this.data = data; }
	}

	public StubServer(int port) {
		this.wantPort = port;
		seed();
	}

	public int start() {
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), wantPort), 50);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot listen on 127.0.0.1:" + wantPort, e);
		}
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		port = http.getAddress().getPort();
		return port;
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	public String baseUrl() { return "http://127.0.0.1:" + port + PREFIX + "/"; }

	public static void main(String[] args) throws InterruptedException {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("Stub server listening; base URL " + s.baseUrl());
		Thread.currentThread().join();
	}

	// ---- transport ----

	private void handle(HttpExchange ex) throws IOException {
		Resp resp;
		try {
			Req r = new Req();
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			if (path.equals(PREFIX) || path.startsWith(PREFIX + "/")) path = path.substring(PREFIX.length());
			r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			r.h = ex.getRequestHeaders();
			r.seg = Arrays.stream(path.split("/")).filter(x -> !x.isEmpty()).map(x -> dec(x.replace("+", "%2B"))).toArray(String[]::new);
			r.rawQuery = ex.getRequestURI().getRawQuery();
			r.q = query(r.rawQuery);
			r.body = ex.getRequestBody().readAllBytes();
			synchronized (this) { resp = route(r); }
		} catch (Fail f) {
			resp = json(f.status, o("success", false, "error", List.of(f.getMessage())));
			if (f.status == 401) resp.headers.put("WWW-Authenticate", "Basic realm=\"stub\"");
		} catch (RuntimeException e) {
			e.printStackTrace();
			resp = json(500, o("success", false, "error", List.of(String.valueOf(e))));
		}
		byte[] data = resp.data;
		String ae = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (data.length > 0 && ae != null && ae.toLowerCase(Locale.ROOT).contains("gzip")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bos)) { gz.write(data); }
			data = bos.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", resp.type);
		resp.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
		ex.sendResponseHeaders(resp.status, data.length > 0 ? data.length : -1);
		try (OutputStream os = ex.getResponseBody()) { os.write(data); }
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, UTF8); } catch (IllegalArgumentException e) { return s; }
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) m.put(dec(kv), "");
			else m.putIfAbsent(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
		return m;
	}

	static Map<String, Part> multipart(byte[] body, String ctype) {
		Map<String, Part> parts = new LinkedHashMap<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype == null ? "" : ctype);
		if (!bm.find()) throw new Fail(400, "Expected multipart/form-data");
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			int end = next < 0 ? body.length : next;
			int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hdrEnd < 0 || hdrEnd > end) break;
			String headers = new String(body, start, hdrEnd - start, UTF8);
			int dataEnd = end;
			if (dataEnd - 2 >= hdrEnd + 4 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
			Part p = new Part();
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			p.name = nm.find() ? nm.group(1) : "";
			p.filename = fm.find() ? fm.group(1) : null;
			p.data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, dataEnd));
			parts.put(p.name, p);
			pos = next;
		}
		return parts;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static Resp json(int status, JsonElement e) { return new Resp(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(UTF8)); }
	static Resp ok(JsonElement e) { return json(200, e); }

	static JsonElement j(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Collection) { JsonArray a = new JsonArray(); for (Object x : (Collection<?>) v) a.add(j(x)); return a; }
		return new JsonPrimitive(v.toString());
	}

	/** A JSON object from key/value pairs; null values are left out. */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], j(kv[i + 1]));
		return o;
	}

	static String str(JsonElement e, String k) {
		if (e == null || !e.isJsonObject()) return null;
		JsonElement v = e.getAsJsonObject().get(k);
		return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
	}

	static boolean bool(JsonElement e, String k) {
		String s = str(e, k);
		return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
	}

	static int num(String s) {
		try { return s == null ? 0 : (int) Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; }
	}

	static Double dbl(String s) {
		try { return s == null ? null : Double.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
	}

	static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

	static long sec(long ms) { return ms / 1000; }

	long tick() { clock = Math.max(System.currentTimeMillis(), clock + 1); return clock; }

	String img(String key) { return key == null ? null : baseUrl() + "images/" + key; }

	String putImage(byte[] data) { String k = "i" + tick() + "-" + Integer.toHexString(rnd.nextInt(0xfffff)); images.put(k, data); return k; }

	// ---- routing ----

	private Resp route(Req r) {
		String[] s = r.seg;
		String a = s.length > 0 ? s[0] : "", m = r.method;
		switch (a) {
			case "":
				return ok(o("service", "stub backend", "base_url", baseUrl()));
			case "images": {
				byte[] d = s.length > 1 ? images.get(s[1]) : null;
				if (d == null) throw new Fail(404, "No such image");
				return new Resp(200, d.length > 1 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "image/jpeg" : d.length > 0 && (d[0] & 0xff) == 0x89 ? "image/png" : "application/octet-stream", d);
			}
			case "barcode":
				if (blank(r.q("value"))) throw new Fail(400, "value is required");
				return new Resp(200, "image/png", barcode(r.q("value")));
			case "reset-password": {
				User u = byEmail(r.q("email"));
				if (u == null) throw new Fail(404, "No account for this e-mail address");
				return ok(o("success", true, "email", u.email));
			}
			case "s": {
				String target = s.length > 1 ? shortUrls.get(s[1]) : null;
				if (target == null) throw new Fail(404, "No such short URL");
				Resp resp = json(302, o("url", target));
				resp.headers.put("Location", target);
				return resp;
			}
			case "config": {
				User me;
				try { me = auth(r, false); } catch (Fail f) { me = null; }
				return ok(config(me));
			}
			case "users":
				return users(r);
			case "coupons": {
				User me = auth(r, true);
				Coupon c = coupon(s.length > 1 ? s[1] : "");
				JsonObject cj = couponJson(c, me);
				Double lat = dbl(r.q("lat")), lon = dbl(r.q("long"));
				if (c.restricted && lat != null && lon != null && stores.containsKey(c.store))
					cj.addProperty("location_approved", miles(lat, lon, stores.get(c.store)) <= 1);
				return ok(cj);
			}
			case "spotzot":
				// stand-in for the partner's pixel host: a request is recorded, its body is empty
				pixelHits.add(r.rawQuery == null ? "" : r.rawQuery);
				return new Resp(200, "image/gif", new byte[0]);
			case "bundles": {
				User me = auth(r, true);
				if (s.length > 1 && s[1].equals("featured"))
					return ok(j(bundles.values().stream().filter(b -> isFeatured(b)).map(b -> bundleJson(b, me)).toList()));
				// bundles/<id>.json is the web address a bundle's QR code names, with the same JSON
				Bndl b = bundles.get(num(s.length > 1 ? s[1].replaceFirst("\\.json$", "") : "0"));
				if (b == null || b.deleted || (!b.pub && (me == null || me.id != b.owner))) throw new Fail(404, "No such bundle");
				return ok(bundleJson(b, me));
			}
			case "samples": {
				User me = auth(r, false);
				return ok(j(coupons.values().stream().filter(c -> c.sample && !c.deleted).map(c -> couponJson(c, me)).toList()));
			}
			case "user-check":
				return userCheck(r, auth(r, true));
			case "search":
				return search(r, auth(r, false));
			case "stores":
				if (s.length > 1 && s[1].equals("autocomplete")) return autocomplete(r.q("q") == null ? "" : r.q("q"));
				break;
			case "stats":
				return ok(stats());
			case "lists":
				return top(s.length > 1 ? s[1] : "", page(r), auth(r, false));
			case "widget":
				return ok(widget(auth(r, false)));
			case "objects":
				return object(r, auth(r, false));
			case "samsung-tickets": {
				User me = auth(r, true);
				Coupon c = coupon(s.length > 1 ? s[1] : "");
				String t = me.tickets.computeIfAbsent(c.guid, g -> "TKT-" + me.id + "-" + Long.toString(tick(), 36).toUpperCase(Locale.ROOT));
				return ok(o("ticket_id", t, "guid", c.guid));
			}
			case "short_url": {
				auth(r, true);
				String ct = r.h.getFirst("Content-Type");
				boolean form = ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
				JsonElement b = form ? GSON.toJsonTree(query(new String(r.body, UTF8))) : m.equals("POST") ? r.json() : JsonNull.INSTANCE;
				String url = r.q("url") != null ? r.q("url") : str(b, "url");
				String guid = r.q("guid") != null ? r.q("guid") : str(b, "guid") != null ? str(b, "guid") : str(b, "coupon_guid");
				if (url == null && guid != null) url = baseUrl() + "coupons/" + coupon(guid).guid;
				if (blank(url)) throw new Fail(400, "url is required");
				String code = Integer.toString(shortUrls.size() + 1000, 36);
				shortUrls.put(code, url);
				return ok(o("short_url", baseUrl() + "s/" + code, "url", url));
			}
			default:
				break;
		}
		throw new Fail(404, "Unknown endpoint " + m + " /" + String.join("/", s));
	}

	private Resp users(Req r) {
		String[] s = r.seg;
		String m = r.method;
		if (s.length == 1 && m.equals("POST")) return signUp(r);
		if (s.length == 2 && s[1].equals("authorize") && m.equals("POST")) return signIn(r);
		User me = auth(r, true);
		if (s.length < 2) throw new Fail(404, "Unknown endpoint");
		User u = List.of("me", "0", "-2").contains(s[1]) ? me : users.get(num(s[1]));
		if (u == null) throw new Fail(404, "No such user");
		String sub = s.length > 2 ? s[2] : "";
		if (!m.equals("GET") && u != me) throw new Fail(403, "Only your own account can be changed");
		switch (m + " " + sub) {
			case "PUT ":
			case "POST ":
				return updateProfile(r, me);
			case "GET ":
			case "GET profile":
				return ok(profile(u, me));
			case "GET coupons":
				return ok(j(wallet(u, me).stream().map(c -> couponJson(c, me)).toList()));
			case "POST coupons":
				return upload(r, me);
			case "GET bundles":
				return ok(j(bundles.values().stream().filter(b -> !b.deleted && (b.owner == u.id && (b.pub || u == me) || u == me && b.followers.contains(me.id) && b.pub))
						.map(b -> bundleJson(b, me)).toList()));
			case "POST bundles": {
				JsonElement b = r.json();
				if (blank(str(b, "name"))) throw new Fail(400, "name is required");
				Bndl nb = newBundle(me, str(b, "name"), !b.getAsJsonObject().has("is_public") || bool(b, "is_public"));
				nb.info = str(b, "info");
				act(me, "created-bundle", nb.id, 0);
				return ok(bundleJson(nb, me));
			}
			case "GET stores": {
				List<Coupon> mine = wallet(u, me);
				if (s.length > 3) {
					Store st = stores.get(num(s[3]));
					if (st == null) throw new Fail(404, "No such store");
					return ok(storeJson(st, mine));
				}
				return ok(j(stores.values().stream().filter(st -> mine.stream().anyMatch(c -> c.store == st.id)).map(st -> storeJson(st, mine)).toList()));
			}
			case "GET updates":
				return updates(u, r.q("since"));
			case "POST updates":
				return events(r, me);
			case "GET followers":
				return ok(j(users.values().stream().filter(x -> x.following.contains(u.id)).map(x -> profile(x, me)).toList()));
			case "GET following":
				return ok(j(u.following.stream().map(users::get).filter(Objects::nonNull).map(x -> profile(x, me)).toList()));
			case "GET recommended":
				return ok(j(users.values().stream().filter(x -> x != u && !u.following.contains(x.id) && !blank(x.first + x.last))
						.sorted(Comparator.comparing((User x) -> !x.featured).thenComparing(x -> -followers(x)))
						.limit(PAGE).map(x -> profile(x, me)).toList()));
			case "GET activity":
				return feed(r, u, me, s.length > 3 ? s[3] : "");
			case "POST invites": {
				JsonElement b = r.json();
				if (!b.isJsonObject() && !b.isJsonArray()) throw new Fail(400, "Expected a JSON invite");
				me.invites.add(b);
				return ok(o("success", true, "invites", me.invites.size()));
			}
			case "POST activate":
			case "POST deactivate": {
				JsonElement b = r.json();
				String dev = str(b, "device_id");
				if (blank(dev)) throw new Fail(400, "device_id is required");
				me.devices.put(dev, sub.equals("activate"));
				return ok(o("success", true, "device_id", dev, "active", sub.equals("activate")));
			}
			default:
				throw new Fail(404, "Unknown endpoint " + m + " /" + String.join("/", s));
		}
	}

	// ---- accounts ----

	User byEmail(String email) {
		if (email == null) return null;
		return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
	}

	static boolean validEmail(String e) { return e != null && e.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

	static String[] basic(Req r) {
		String h = r.h.getFirst("Authorization");
		if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
		String d;
		try { d = new String(Base64.getDecoder().decode(h.substring(6).trim()), UTF8); } catch (IllegalArgumentException e) { return null; }
		int i = d.indexOf(':');
		return i < 0 ? null : new String[]{d.substring(0, i), d.substring(i + 1)};
	}

	static boolean secretOk(User u, String secret) {
		return u != null && !blank(secret) && (secret.equals(u.password) || secret.equals(u.fbToken) || secret.equals(u.gToken));
	}

	/** HTTP Basic e-mail:password (or e-mail:token for token sign-ups), or "Bearer token". */
	User auth(Req r, boolean required) {
		String h = r.h.getFirst("Authorization");
		if (blank(h)) {
			if (required) throw new Fail(401, "Authentication required");
			return null;
		}
		User u = null;
		String[] b = basic(r);
		if (b != null) {
			User c = byEmail(b[0]);
			if (secretOk(c, b[1])) u = c;
		} else if (h.regionMatches(true, 0, "Bearer ", 0, 7)) {
			String t = h.substring(7).trim();
			u = users.values().stream().filter(x -> !t.isEmpty() && (t.equals(x.fbToken) || t.equals(x.gToken))).findFirst().orElse(null);
		}
		if (u == null) throw new Fail(401, "Invalid credentials");
		return u;
	}

	User newUser(String email, String password, String first, String last) {
		User u = new User();
		u.id = nextUser++;
		u.guid = 100000 + u.id * 7 + rnd.nextInt(7);
		u.email = email.trim();
		u.password = password;
		u.first = first == null ? "" : first.trim();
		u.last = last == null ? "" : last.trim();
		u.location = u.bio = "";
		u.created = u.mtime = tick();
		users.put(u.id, u);
		return u;
	}

	private Resp signUp(Req r) {
		Map<String, Part> p = r.parts();
		String email = text(p, "email"), pw = text(p, "password");
		if (blank(email) || blank(pw)) throw new Fail(400, "Please fill in all required fields");
		if (!validEmail(email)) throw new Fail(400, "The e-mail address does not appear to be valid");
		if (byEmail(email) != null) throw new Fail(409, "An account already exists for this e-mail address");
		User u = newUser(email, pw, text(p, "first_name"), text(p, "last_name"));
		u.fbToken = blank(text(p, "facebook_token")) ? null : text(p, "facebook_token");
		u.gToken = blank(text(p, "google_token")) ? null : text(p, "google_token");
		Part av = p.get("avatar_image");
		if (av != null && av.data.length > 0) u.avatar = putImage(av.data);
		return ok(o("success", true, "error", List.of(), "user_id", u.id));
	}

	static String text(Map<String, Part> p, String k) { Part x = p.get(k); return x == null ? null : x.text(); }

	private Resp signIn(Req r) {
		String[] b = basic(r);
		if (b == null) throw new Fail(401, "Authentication required");
		JsonElement body = r.json();
		String fb = str(body, "facebook_token"), g = str(body, "google_token");
		User u = byEmail(b[0]);
		if (blank(fb) && blank(g)) {
			if (!secretOk(u, b[1])) throw new Fail(401, "Invalid e-mail or password");
			return ok(o("needs_new_password", false, "user_id", u.id));
		}
		if (u == null) {
			// First sign-in with a social token: the account is made now and has to pick a password.
			if (!validEmail(b[0])) throw new Fail(400, "The e-mail address does not appear to be valid");
			u = newUser(b[0], "pw-" + UUID.randomUUID().toString().substring(0, 12), "", "");
			if (!blank(fb)) u.fbToken = fb; else u.gToken = g;
			return ok(o("needs_new_password", true, "password", u.password, "user_id", u.id));
		}
		String kept = !blank(fb) ? u.fbToken : u.gToken, given = !blank(fb) ? fb : g;
		if (kept != null && !kept.equals(given) && !b[1].equals(u.password)) throw new Fail(401, "Token does not match this account");
		if (!blank(fb)) u.fbToken = fb; else u.gToken = g;
		return ok(o("needs_new_password", false, "password", u.password, "user_id", u.id));
	}

	private Resp updateProfile(Req r, User me) {
		String ct = r.h.getFirst("Content-Type");
		if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			Map<String, Part> p = r.parts();
			String email = text(p, "email"), pw = text(p, "password");
			if (email != null) {
				if (!validEmail(email)) throw new Fail(400, "The e-mail address does not appear to be valid");
				User other = byEmail(email);
				if (other != null && other != me) throw new Fail(409, "An account already exists for this e-mail address");
				me.email = email.trim();
			}
			if (pw != null) {
				if (blank(pw)) throw new Fail(400, "Password can't be empty");
				me.password = pw;
			}
			if (p.containsKey("first_name")) me.first = text(p, "first_name");
			if (p.containsKey("last_name")) me.last = text(p, "last_name");
			if (p.containsKey("location")) me.location = text(p, "location");
			if (p.containsKey("bio")) me.bio = text(p, "bio");
			Part av = p.get("avatar_image"), cv = p.get("cover_image");
			if (av != null && av.data.length > 0) me.avatar = putImage(av.data);
			if (cv != null && cv.data.length > 0) me.cover = putImage(cv.data);
		} else {
			JsonElement b = r.json();
			if (b.isJsonObject() && b.getAsJsonObject().has("interests")) {
				JsonElement i = b.getAsJsonObject().get("interests");
				me.interests = i.isJsonPrimitive() ? JsonParser.parseString(i.getAsString()) : i;
			}
		}
		me.mtime = tick();
		return ok(profile(me, me));
	}

	int followers(User u) { return (int) users.values().stream().filter(x -> x.following.contains(u.id)).count(); }

	JsonObject profile(User u, User viewer) {
		return o("id", u.id, "user_id", u.id, "guid", u.guid, "first_name", u.first, "last_name", u.last,
				"avatar_image_url", img(u.avatar), "cover_image_url", img(u.cover), "location", u.location, "bio", u.bio,
				"num_coupons", wallet(u, viewer).size(), "num_followers", followers(u), "num_following", u.following.size(),
				"is_featured", u.featured, "is_following", viewer != null && viewer.following.contains(u.id),
				"is_follower", viewer != null && u.following.contains(viewer.id), "trusted", u.featured, "num_snips", u.wallet.size());
	}

	// ---- coupons ----

	Coupon coupon(String guid) {
		Coupon c = coupons.get(guid);
		if (c == null || c.deleted) throw new Fail(404, "No such coupon");
		return c;
	}

	boolean publicFor(User holder, Coupon c) {
		Entry e = holder == null ? null : holder.wallet.get(c.guid);
		return e != null ? e.pub : c.pub;
	}

	/** The coupons a user holds, newest first; others see only the public ones. */
	List<Coupon> wallet(User u, User viewer) {
		List<Map.Entry<String, Entry>> es = new ArrayList<>(u.wallet.entrySet());
		es.sort(Comparator.comparing((Map.Entry<String, Entry> x) -> -x.getValue().saved));
		return es.stream().map(x -> coupons.get(x.getKey())).filter(c -> c != null && !c.deleted && (u == viewer || publicFor(u, c)))
				.toList();
	}

	Entry hold(User u, Coupon c, boolean pub) {
		Entry e = u.wallet.get(c.guid);
		if (e == null) {
			e = new Entry();
			e.saved = tick();
			e.pub = pub;
			u.wallet.put(c.guid, e);
			u.gone.remove(c.guid);
		}
		e.mtime = tick();
		return e;
	}

	JsonObject couponJson(Coupon c, User viewer) {
		Entry e = viewer == null ? null : viewer.wallet.get(c.guid);
		Store st = stores.get(c.store);
		User owner = users.get(c.owner);
		String photo = c.photos.isEmpty() ? null : img(c.photos.get(0));
		List<Integer> inBundles = viewer == null ? List.of() : bundles.values().stream()
				.filter(b -> !b.deleted && b.owner == viewer.id && b.guids.contains(c.guid)).map(b -> b.id).toList();
		return o("guid", c.guid, "product", c.product, "store", st == null ? null : st.name, "store_id", c.store,
				"store_guid", st == null ? null : st.guid, "store_image_url", st == null ? null : img(st.logo),
				"face_value", c.face, "offer_details", c.details, "promo_code", c.promo, "barcode", c.barcode,
				"barcode_type", c.barcodeType, "barcode_url", c.barcode == null ? null : baseUrl() + "barcode?type=" + c.barcodeType + "&value=" + c.barcode,
				"coupon_type", c.type, "start_date", c.start, "expiration_date", c.expires, "is_favorite", 0,
				"is_processed", c.processed, "coupon_state", c.processed ? 1 : 0, "created_at", sec(c.created),
				"updated_at", sec(Math.max(c.mtime, e == null ? 0 : e.mtime)), "is_public", e != null ? e.pub : c.pub,
				"snips", c.snips, "num_snips", c.snips, "image_url", photo, "image_thumb_url", photo, "image_count", c.photos.size(),
				"photos", c.photos.stream().map(this::img).toList(),
				"thumbs", c.photos.stream().map(this::img).toList(),
				"source_type", e == null ? null : e.srcType, "source_data", e == null ? null : e.srcData,
				"is_featured", c.featured, "featured", c.featured, "feature_type", c.featured ? 1 : 0,
				"passbook_enabled", false, "is_single_use", false, "owner_id", c.owner,
				"redeemed_at", e == null ? null : e.redeemedAt, "redeem_status", e == null ? 0 : e.redeem,
				"disabled", false, "location_restricted", c.restricted, "location_approved", !c.restricted, "szclickpixel", c.pixel,
				"publisher_image_url", owner == null ? null : img(owner.avatar), "attempts", c.attempts, "redemptions", c.redemptions,
				"num_redemptions", c.redemptions, "success_rate", c.attempts == 0 ? 0 : c.redemptions * 100 / c.attempts,
				"saved_at", e == null ? 0 : sec(e.saved), "reported", e != null && e.reported ? 1 : 0, "bundles", inBundles,
				"url", c.offer, "sharable", c.pub, "presentable", c.processed);
	}

	private Resp upload(Req r, User me) {
		Map<String, Part> p = r.parts();
		List<Part> files = p.values().stream().filter(x -> x.name.startsWith("file-") && x.data.length > 0)
				.sorted(Comparator.comparingInt(x -> num(x.name.substring(5)))).toList();
		if (files.isEmpty()) throw new Fail(400, "At least one image (file-1) is required");
		Coupon c = newCoupon(me, 0, "1".equals(text(p, "share")));
		for (Part f : files) c.photos.add(putImage(f.data));
		hold(me, c, c.pub);
		c.snips = 1;
		act(me, "snipped", 0, 0).guids.add(c.guid);
		return ok(couponJson(c, me));
	}

	Coupon newCoupon(User owner, int store, boolean pub) {
		Coupon c = new Coupon();
		c.guid = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		c.owner = owner.id;
		c.store = store;
		c.pub = pub;
		c.created = c.mtime = tick();
		coupons.put(c.guid, c);
		return c;
	}

	// ---- bundles ----

	Bndl newBundle(User owner, String name, boolean pub) {
		Bndl b = new Bndl();
		b.id = nextBundle++;
		b.owner = owner.id;
		b.name = name;
		b.pub = pub;
		b.created = b.mtime = tick();
		bundles.put(b.id, b);
		return b;
	}

	boolean isFeatured(Bndl b) {
		User o = users.get(b.owner);
		return !b.deleted && b.pub && (b.featured || o != null && o.featured);
	}

	JsonObject bundleJson(Bndl b, User viewer) {
		User owner = users.get(b.owner);
		boolean mine = viewer != null && viewer.id == b.owner;
		List<Coupon> cs = b.guids.stream().map(coupons::get).filter(c -> c != null && !c.deleted && (mine || publicFor(owner, c))).toList();
		List<String> guids = cs.stream().map(c -> c.guid).toList();
		String thumb = cs.isEmpty() || cs.get(0).photos.isEmpty() ? img("bundle") : img(cs.get(0).photos.get(0));
		boolean fol = viewer != null && b.followers.contains(viewer.id);
		List<String> art = isFeatured(b) ? List.of(thumb) : List.of();
		return o("id", b.id, "guid", String.valueOf(b.id), "name", b.name, "info", b.info, "thumbnail_url", thumb,
				"created_at", sec(b.created), "updated_at", sec(b.mtime), "num_followers", b.followers.size(), "nuw_followers", b.followers.size(),
				"is_followed", fol, "is_follower", fol, "is_following", owner != null && viewer != null && viewer.following.contains(owner.id),
				"is_public", b.pub, "owner_id", b.owner, "first_name", owner == null ? null : owner.first, "last_name", owner == null ? null : owner.last,
				"avatar_image_url", owner == null ? null : img(owner.avatar), "buttons", art, "banners", art, "num_coupons", cs.size(),
				"coupons", cs.stream().map(c -> couponJson(c, viewer)).toList(), "coupon_guids", guids,
				"isPublic", b.pub, "isFollowed", fol, "couponGuids", guids, "createdAt", sec(b.created));
	}

	// ---- updates: events in, changes out ----

	private Resp events(Req r, User me) {
		JsonElement b = r.json();
		JsonArray evs = new JsonArray();
		if (b.isJsonArray()) evs = b.getAsJsonArray();
		else if (b.isJsonObject() && b.getAsJsonObject().has("events") && b.getAsJsonObject().get("events").isJsonArray()) evs = b.getAsJsonObject().getAsJsonArray("events");
		else if (b.isJsonObject()) evs.add(b);
		else throw new Fail(400, "Expected {\"events\":[...]}");
		int applied = 0;
		for (JsonElement ev : evs) {
			if (!ev.isJsonObject()) throw new Fail(400, "An event must be a JSON object");
			JsonObject e = ev.getAsJsonObject();
			String type = str(e, "type") != null ? str(e, "type") : str(e, "name") != null ? str(e, "name") : str(e, "event");
			JsonElement p = e.has("payload") && e.get("payload").isJsonObject() ? e.get("payload") : e;
			if (apply(me, type == null ? "" : type, p)) applied++;
		}
		return ok(o("success", true, "applied", applied, "timestamp", new BigDecimal(tick()).movePointLeft(3)));
	}

	/** Applies one update event; events about things that are gone are accepted and ignored, so the app's retry queue drains. */
	boolean apply(User me, String type, JsonElement p) {
		String guid = str(p, "guid") != null ? str(p, "guid") : str(p, "coupon_guid");
		Coupon c = guid == null ? null : coupons.get(guid);
		if (c != null && c.deleted) c = null;
		Entry e = c == null ? null : me.wallet.get(c.guid);
		int id = num(str(p, "id") != null ? str(p, "id") : str(p, "bundle_id"));
		Bndl b = bundles.get(id);
		if (b != null && b.deleted) b = null;
		long t = tick();
		switch (type) {
			case "coupon_report":
				if (c == null) return false;
				c.reports++;
				c.mtime = t;
				if (e != null) { e.reported = true; e.complaint = str(p, "complaint") + (blank(str(p, "comments")) ? "" : ": " + str(p, "comments")); e.mtime = t; }
				return true;
			case "coupon_snip":
				if (c == null) return false;
				if (e == null) {
					c.snips++;
					c.mtime = t;
					e = hold(me, c, c.pub);
					Act last = acts.isEmpty() ? null : acts.get(acts.size() - 1);
					if (last != null && last.actor == me.id && "snipped".equals(last.verb) && t - last.at < 60_000) last.guids.add(c.guid);
					else act(me, "snipped", 0, 0).guids.add(c.guid);
				}
				e.srcType = str(p, "source_type");
				e.srcData = str(p, "source_data");
				return true;
			case "coupon_delete":
				if (guid == null || me.wallet.remove(guid) == null) return false;
				me.gone.put(guid, t);
				for (Bndl x : bundles.values()) if (x.owner == me.id && x.guids.remove(guid)) x.mtime = t;
				if (c != null && c.owner == me.id) { c.deleted = true; c.mtime = t; }
				return true;
			case "coupon_privacy":
				if (e == null) return false;
				e.pub = bool(p, "is_public");
				if (c.owner == me.id) { c.pub = e.pub; c.mtime = t; }
				return true;
			case "coupon_redeem":
				if (c == null) return false;
				boolean success = bool(p, "success");
				c.attempts++;
				if (success) c.redemptions++;
				c.mtime = t;
				if (e != null) { e.redeem = success ? 2 : 1; e.redeemedAt = sec(t); }
				if (success) act(me, "redeemed", 0, 0).guids.add(c.guid);
				return true;
			case "coupon_bundle_move":
			case "coupon_bundle_remove":
				if (c == null || b == null || b.owner != me.id) return false;
				if (type.equals("coupon_bundle_move")) {
					if (!b.guids.contains(c.guid)) b.guids.add(c.guid);
					hold(me, c, c.pub);
					Act last = acts.isEmpty() ? null : acts.get(acts.size() - 1);
					if (last == null || last.actor != me.id || last.bundle != b.id) act(me, "updated-bundle", b.id, 0);
				} else if (!b.guids.remove(c.guid)) return false;
				b.mtime = t;
				return true;
			case "bundle_delete":
				if (b == null || b.owner != me.id) return false;
				b.deleted = true;
				b.mtime = t;
				me.goneBundles.put(b.id, t);
				for (int f : b.followers) if (users.containsKey(f)) users.get(f).goneBundles.put(b.id, t);
				return true;
			case "bundle_privacy":
				if (b == null || b.owner != me.id) return false;
				b.pub = bool(p, "is_public");
				b.mtime = t;
				return true;
			case "bundle_name":
			case "bundle_rename":
			case "rename":
				if (b == null || b.owner != me.id || blank(str(p, "name"))) return false;
				b.name = str(p, "name");
				b.mtime = t;
				return true;
			case "bundle_follow":
			case "bundle_unfollow":
				if (b == null || b.owner == me.id) return false;
				if (type.equals("bundle_follow")) {
					if (!b.followers.add(me.id)) return false;
					me.followedBundles.add(b.id);
					me.goneBundles.remove(b.id);
					act(me, "followed", b.id, 0);
				} else {
					if (!b.followers.remove(me.id)) return false;
					me.followedBundles.remove(b.id);
					me.goneBundles.put(b.id, t);
				}
				b.mtime = t;
				return true;
			case "user_follow":
			case "user_unfollow": {
				User u = users.get(id);
				if (u == null || u == me) return false;
				if (type.equals("user_follow")) {
					if (!me.following.add(u.id)) return false;
					act(me, "followed", 0, u.id);
				} else if (!me.following.remove(u.id)) return false;
				me.mtime = u.mtime = t;
				return true;
			}
			case "location":
				if (str(p, "lat") == null || str(p, "long") == null) return false;
				if (dbl(str(p, "lat")) == null || dbl(str(p, "long")) == null) return false;
				me.lat = dbl(str(p, "lat"));
				me.lon = dbl(str(p, "long"));
				if (!blank(str(p, "apid"))) me.devices.putIfAbsent(str(p, "apid"), true);
				return true;
			default:
				return false;
		}
	}

	private Resp updates(User u, String since) {
		double sinceSec;
		try { sinceSec = since == null ? 0 : Double.parseDouble(since); } catch (NumberFormatException e) { sinceSec = 0; }
		long from = (long) Math.floor(sinceSec * 1000);
		List<JsonObject> upd = new ArrayList<>();
		List<String> del = new ArrayList<>();
		for (Map.Entry<String, Entry> x : u.wallet.entrySet()) {
			Coupon c = coupons.get(x.getKey());
			if (c == null) continue;
			if (c.deleted) { if (c.mtime > from) del.add(c.guid); }
			else if (Math.max(c.mtime, x.getValue().mtime) > from) upd.add(couponJson(c, u));
		}
		u.gone.forEach((g, t) -> { if (t > from) del.add(g); });
		List<JsonObject> bu = bundles.values().stream().filter(b -> !b.deleted && b.mtime > from && (b.owner == u.id || b.followers.contains(u.id)))
				.map(b -> bundleJson(b, u)).toList();
		List<String> bd = u.goneBundles.entrySet().stream().filter(x -> x.getValue() > from).map(x -> String.valueOf(x.getKey())).toList();
		return ok(o("timestamp", new BigDecimal(tick()).movePointLeft(3), "coupons", o("since", since, "deleted", del, "updated", upd),
				"bundles", o("deleted", bd, "updated", bu)));
	}

	// ---- activity ----

	Act act(User actor, String verb, int bundle, int user) {
		Act a = new Act();
		a.seq = nextAct++;
		a.actor = actor.id;
		a.verb = verb;
		a.bundle = bundle;
		a.user = user;
		a.at = tick();
		acts.add(a);
		return a;
	}

	JsonObject actJson(Act a, User viewer) {
		User actor = users.get(a.actor);
		if (actor == null) return null;
		boolean own = viewer != null && viewer.id == a.actor;
		JsonElement obj;
		if (a.verb.equals("snipped") || a.verb.equals("redeemed")) {
			List<JsonObject> cs = a.guids.stream().map(coupons::get).filter(c -> c != null && !c.deleted && (own || publicFor(actor, c)))
					.map(c -> couponJson(c, viewer)).toList();
			if (cs.isEmpty()) return null;
			obj = j(cs);
		} else if (a.user > 0) {
			User u = users.get(a.user);
			if (u == null) return null;
			obj = j(List.of(profile(u, viewer)));
		} else {
			Bndl b = bundles.get(a.bundle);
			if (b == null || b.deleted || !b.pub && !(viewer != null && viewer.id == b.owner)) return null;
			obj = a.verb.equals("followed") ? j(List.of(bundleJson(b, viewer))) : bundleJson(b, viewer);
		}
		return o("id", a.seq, "subject", profile(actor, viewer), "verb", a.verb, "object", obj, "at", sec(a.at));
	}

	/** Feeds page backwards: before=-1 (or 0) is the newest page, cursor_before is the next "before", 0 at the end. */
	private Resp feed(Req r, User u, User me, String kind) {
		int before = num(r.q("before"));
		Predicate<Act> who;
		if (kind.equals("featured")) who = a -> users.containsKey(a.actor) && users.get(a.actor).featured;
		else if (kind.equals("following")) who = a -> a.actor == u.id || u.following.contains(a.actor) || a.bundle > 0 && u.followedBundles.contains(a.bundle);
		else if (kind.isEmpty()) who = a -> a.actor == u.id;
		else throw new Fail(404, "Unknown feed " + kind);
		JsonArray events = new JsonArray();
		if (kind.equals("featured") && before <= 0 && "true".equals(r.q("widgets"))) events.add(banner(me));
		int cursorAfter = 0, cursorBefore = 0, n = 0;
		for (int i = acts.size() - 1; i >= 0; i--) {
			Act a = acts.get(i);
			if (before > 0 && a.seq >= before || !who.test(a)) continue;
			JsonObject ev = actJson(a, me);
			if (ev == null) continue;
			if (n == PAGE) { cursorBefore = events.get(events.size() - 1).getAsJsonObject().get("id").getAsInt(); break; }
			events.add(ev);
			if (n++ == 0) cursorAfter = a.seq;
		}
		return ok(o("cursor_before", cursorBefore, "cursor_after", cursorAfter, "events", events));
	}

	JsonObject banner(User me) {
		List<JsonObject> items = new ArrayList<>();
		bundles.values().stream().filter(this::isFeatured).forEach(b -> items.add(o("image", bundleJson(b, me).get("thumbnail_url"),
				"link", o("type", "bundle", "target", String.valueOf(b.id), "title", b.name))));
		coupons.values().stream().filter(c -> c.featured && c.pub && !c.deleted).limit(3).forEach(c -> items.add(o("image", c.photos.isEmpty() ? null : img(c.photos.get(0)),
				"link", o("type", "coupon", "target", c.guid, "title", c.face, "object", bannerCoupon(c, me)))));
		return o("at", sec(clock), "subject", "featured", "verb", "banner-carousel", "guid", "banner-carousel", "object", o("items", items));
	}

	/** A banner link's coupon, in the app's newer coupon model (updatednetwork.model.Coupon), where "reported" is a boolean. */
	JsonObject bannerCoupon(Coupon c, User me) {
		JsonObject o = couponJson(c, me);
		o.addProperty("reported", o.get("reported").getAsInt() == 1);
		return o;
	}

	// ---- stores, search, lists ----

	List<Coupon> publicCoupons() {
		return coupons.values().stream().filter(c -> c.pub && !c.deleted).sorted(Comparator.comparing((Coupon c) -> -c.created)).toList();
	}

	JsonObject storeJson(Store s, List<Coupon> scope) {
		List<Coupon> cs = scope.stream().filter(c -> c.store == s.id).toList();
		return o("id", s.id, "name", s.name, "guid", s.guid, "category", s.category, "attempts", cs.stream().mapToInt(c -> c.attempts).sum(),
				"redemptions", cs.stream().mapToInt(c -> c.redemptions).sum(), "default_image", img(s.logo), "image_url", img(s.logo),
				"num_coupons", cs.size(), "created_at", sec(s.created), "updated_at", sec(cs.stream().mapToLong(c -> c.mtime).max().orElse(s.created)));
	}

	static int page(Req r) { int p = num(r.q("p")); return p < 1 ? 1 : p; }

	static <T> List<T> slice(List<T> all, int page) {
		int from = Math.min(all.size(), (page - 1) * PAGE);
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	static int nextPage(List<?> all, int page) { return page * PAGE < all.size() ? page + 1 : -1; }

	static String norm(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""); }

	private Resp search(Req r, User me) {
		int p = page(r);
		if (r.q("l") != null) {
			Double lat = dbl(r.q("lat")) != null ? dbl(r.q("lat")) : me == null ? null : me.lat;
			Double lon = dbl(r.q("long")) != null ? dbl(r.q("long")) : me == null ? null : me.lon;
			List<Coupon> pub = publicCoupons();
			List<Store> near = new ArrayList<>(stores.values().stream().filter(s -> pub.stream().anyMatch(c -> c.store == s.id)).toList());
			if (lat != null && lon != null) near.sort(Comparator.comparingDouble(s -> miles(lat, lon, s)));
			List<JsonObject> res = slice(near, p).stream().map(s -> {
				JsonObject o = storeJson(s, pub);
				if (lat != null && lon != null) o.addProperty("distance", String.format(Locale.US, "%.1f mi", miles(lat, lon, s)));
				return o;
			}).toList();
			return ok(o("type", "stores", "next_page", nextPage(near, p), "results", res));
		}
		String text = r.q("q"), cat = r.q("c");
		if (text == null && cat == null) throw new Fail(400, "One of q, c or l is required");
		List<Coupon> hits = publicCoupons().stream().filter(c -> {
			Store s = stores.get(c.store);
			if (cat != null) return s != null && !norm(cat).isEmpty() && (norm(s.category).startsWith(norm(cat)) || norm(cat).startsWith(norm(s.category)));
			String hay = String.join(" ", Arrays.asList(s == null ? "" : s.name, s == null ? "" : s.category, c.product, c.face, c.details)).toLowerCase(Locale.ROOT);
			return Arrays.stream(text.toLowerCase(Locale.ROOT).split("\\s+")).allMatch(hay::contains);
		}).toList();
		return ok(o("total", hits.size(), "next_page", nextPage(hits, p), "results", slice(hits, p).stream().map(c -> couponJson(c, me)).toList()));
	}

	static double miles(double lat, double lon, Store s) {
		double dLat = Math.toRadians(s.lat - lat), dLon = Math.toRadians(s.lon - lon);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.asin(Math.sqrt(h));
	}

	private Resp autocomplete(String q) {
		String n = q.toLowerCase(Locale.ROOT).trim();
		List<Coupon> pub = publicCoupons();
		List<Store> hits = stores.values().stream().filter(s -> s.name.toLowerCase(Locale.ROOT).contains(n)).toList();
		int matches = (int) pub.stream().filter(c -> hits.stream().anyMatch(s -> s.id == c.store)).count();
		List<JsonObject> st = new ArrayList<>(), se = new ArrayList<>();
		for (Store s : hits) {
			int count = (int) pub.stream().filter(c -> c.store == s.id).count();
			st.add(o("storeName", s.name, "imageUrl", img(s.logo), "couponName", s.name, "metches", count, "name", s.name, "image_url", img(s.logo), "id", s.id));
			se.add(o("name", s.name, "image_url", img(s.logo), "id", s.id, "num_coupons", count));
		}
		return ok(o("matches", matches, "stores", st, "searches", se));
	}

	private Resp top(String list, int p, User me) {
		List<JsonObject> all;
		String title;
		switch (list) {
			case "top-coupons":
				title = "Top Coupons";
				all = publicCoupons().stream().sorted(Comparator.comparing((Coupon c) -> -c.snips).thenComparing(c -> -c.redemptions))
						.map(c -> couponJson(c, me)).toList();
				break;
			case "top-bundles":
				title = "Top Bundles";
				all = bundles.values().stream().filter(b -> b.pub && !b.deleted).sorted(Comparator.comparing((Bndl b) -> -b.followers.size()).thenComparing(b -> -b.guids.size()))
						.map(b -> bundleJson(b, me)).toList();
				break;
			case "top-stores": {
				title = "Top Stores";
				List<Coupon> pub = publicCoupons();
				all = stores.values().stream().map(s -> storeJson(s, pub)).sorted(Comparator.comparing((JsonObject x) -> -x.get("num_coupons").getAsInt())).toList();
				break;
			}
			case "top-users":
				title = "Top Users";
				all = users.values().stream().filter(u -> !blank(u.first + u.last)).sorted(Comparator.comparing((User u) -> -followers(u)).thenComparing(u -> -u.wallet.size()))
						.map(u -> profile(u, me)).toList();
				break;
			default:
				throw new Fail(404, "Unknown list " + list);
		}
		return ok(o("title", title, "name", list, "type", list.substring(4), "numbered", true, "total", all.size(),
				"next_page", nextPage(all, p), "results", slice(all, p)));
	}

	JsonArray stats() {
		int snips = users.values().stream().mapToInt(u -> u.wallet.size()).sum();
		int saved = 0;
		for (User u : users.values())
			for (Map.Entry<String, Entry> e : u.wallet.entrySet())
				if (e.getValue().redeem == 2 && coupons.containsKey(e.getKey())) saved += dollars(coupons.get(e.getKey()).face);
		double up = Math.max(1, (System.currentTimeMillis() - started) / 1000.0);
		JsonArray a = new JsonArray();
		a.add(o("title", "Coupons snipped", "value", snips, "prefix", "", "rate", snips / up));
		a.add(o("title", "Saved by members", "value", saved, "prefix", "$", "rate", saved / up));
		return a;
	}

	static int dollars(String face) {
		Matcher m = Pattern.compile("\\$(\\d+)").matcher(face == null ? "" : face);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	// ---- misc ----

	/** Discover opens on Featured until the signed-in user follows someone, then on Following. */
	JsonObject config(User me) {
		return o("discover_defaults_to_featured", me == null || me.following.isEmpty(), "group_featured", true, "show_stars", true, "hold_steady_enabled", false,
				"camera_hold_steady_enabled", false, "camera_hold_steady_threshold", 0.5, "browse_mode_enabled", true,
				"barcode_detection_enabled", true, "barcode_hint_enabled", true, "hide_nav_enabled", false, "samsung_wallet_enabled", true,
				"near_me_enabled", !stores.isEmpty(), "recommended_enabled", users.size() > 1, "artisan_enabled", false, "every_signal_enabled", false,
				"mfr_alert_enabled", false, "advanced_search_enabled", true, "mopub_enabled", false, "mopub_sdk_enabled", false,
				"mopub_ad_unit_ids", List.of(), "gimbal_enabled", gimbalEnabled, "mobiquity_enabled", false);
	}

	JsonObject widget(User me) {
		List<JsonObject> sections = new ArrayList<>();
		List<Coupon> top = publicCoupons().stream().sorted(Comparator.comparing((Coupon c) -> -c.snips)).limit(5).toList();
		sections.add(o("name", "Top coupons", "items", top.stream().map(this::widgetItem).toList()));
		if (me != null) {
			List<Coupon> mine = wallet(me, me).stream().filter(c -> c.expires != null).sorted(Comparator.comparing((Coupon c) -> c.expires)).limit(5).toList();
			sections.add(o("name", "Expiring soon", "items", mine.stream().map(this::widgetItem).toList()));
		}
		return o("name", "BrireDor", "timestamp", sec(clock), "expires", sec(System.currentTimeMillis()) + 3600, "sections", sections);
	}

	JsonObject widgetItem(Coupon c) {
		Store s = stores.get(c.store);
		return o("line1", c.face, "line2", s == null ? "" : s.name, "line3", c.product, "line4", c.expires == null ? "" : "Expires " + c.expires,
				"thumbnail_url", c.photos.isEmpty() ? null : img(c.photos.get(0)), "url", "briredor://app?screen=coupon&target=" + c.guid, "guid", c.guid);
	}

	private Resp object(Req r, User me) {
		String raw = r.rawQuery == null ? "" : r.rawQuery;
		String url = raw.startsWith("url=") ? dec(raw.substring(4)) : r.q("url");
		if (blank(url)) throw new Fail(400, "url is required");
		Matcher m = Pattern.compile("/(coupons|bundles|users)/([^/?#&]+)").matcher(url);
		if (!m.find()) throw new Fail(404, "Nothing at " + url);
		switch (m.group(1)) {
			case "coupons":
				return ok(o("type", "coupon", "object", couponJson(coupon(m.group(2)), me)));
			case "bundles": {
				Bndl b = bundles.get(num(m.group(2)));
				if (b == null || b.deleted || !b.pub) throw new Fail(404, "No such bundle");
				return ok(o("type", "bundle", "object", bundleJson(b, me)));
			}
			default: {
				User u = users.get(num(m.group(2)));
				if (u == null) throw new Fail(404, "No such user");
				return ok(o("type", "user", "object", profile(u, me)));
			}
		}
	}

	private Resp userCheck(Req r, User me) {
		if (r.q("facebook_token") != null) {
			List<JsonObject> friends = users.values().stream().filter(u -> u != me && u.fbToken != null).map(u -> {
				String name = (u.first + " " + u.last).trim();
				boolean invited = me.invites.stream().anyMatch(i -> i.toString().contains(name));
				boolean fol = me.following.contains(u.id);
				return o("id", u.id, "name", name, "facebook_name", name, "facebook_username", u.email.substring(0, u.email.indexOf('@')),
						"facebook_object", String.valueOf(u.guid), "avatar_image_url", img(u.avatar), "is_invited", invited, "following", fol, "is_following", fol);
			}).toList();
			return ok(j(friends));
		}
		JsonElement b = r.json();
		if (r.q("twitter_username") != null) {
			List<String> names = new ArrayList<>();
			if (b.isJsonArray()) b.getAsJsonArray().forEach(x -> names.add(norm(x.getAsString())));
			return ok(o("users", users.values().stream().filter(u -> u != me && names.contains(norm(u.first + u.last))).map(u -> profile(u, me)).toList()));
		}
		if (!r.method.equals("POST") || !b.isJsonArray()) throw new Fail(400, "Expected a JSON array of hashed e-mail lists");
		Map<String, User> byHash = new HashMap<>();
		users.values().forEach(u -> byHash.put(sha1(u.email.toLowerCase(Locale.ROOT)), u));
		JsonObject map = new JsonObject();
		for (JsonElement contact : b.getAsJsonArray()) {
			if (!contact.isJsonArray()) continue;
			for (JsonElement h : contact.getAsJsonArray()) {
				User u = byHash.get(h.getAsString().toLowerCase(Locale.ROOT));
				if (u != null && u != me) map.add(h.getAsString(), profile(u, me));
			}
		}
		return ok(map);
	}

	static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(UTF8))) sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- images made here (no AWT): solid placeholders and barcodes ----

	interface Pixel { int rgb(int x, int y); }

	static byte[] png(int w, int h, Pixel px) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) { int c = px.rgb(x, y); z.write(c >> 16); z.write(c >> 8); z.write(c); }
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
			ByteArrayOutputStream hdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(hdr);
			d.writeInt(w); d.writeInt(h); d.write(new byte[]{8, 2, 0, 0, 0});
			chunk(out, "IHDR", hdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length); d.write(t); d.write(data); d.writeInt((int) crc.getValue());
	}

	/** A barcode-looking image: each character of the value becomes its bits as bars, between guard bars. */
	static byte[] barcode(String value) {
		StringBuilder bits = new StringBuilder("101");
		for (char ch : value.toCharArray()) bits.append(String.format("%8s", Integer.toBinaryString(ch & 0xff)).replace(' ', '0')).append('0');
		bits.append("101");
		String b = bits.toString();
		int quiet = 10, mod = 2;
		return png(b.length() * mod + 2 * quiet, 80, (x, y) -> {
			int i = (x - quiet) / mod;
			return x >= quiet && i < b.length() && b.charAt(i) == '1' ? 0x000000 : 0xffffff;
		});
	}

	// ---- seed: a few stores, one editors' account with sample coupons and a featured bundle ----

	private void seed() {
		images.put("bundle", png(64, 64, (x, y) -> 0x5c6bc0));
		String[][] st = {{"FreshMart", "Grocery"}, {"StyleHub", "Fashion"}, {"GadgetHub", "Electronics"}, {"BookNook", "Books"}};
		int[] colors = {0x43a047, 0xd81b60, 0x1e88e5, 0x8d6e63};
		for (int i = 0; i < st.length; i++) {
			Store s = new Store();
			s.id = i + 1;
			s.guid = "store-" + (i + 1);
			s.name = st[i][0];
			s.category = st[i][1];
			s.lat = 40.75 + 0.01 * i;
			s.lon = -73.99 + 0.012 * i;
			s.created = tick();
			int col = colors[i];
			s.logo = "store-" + s.id;
			images.put(s.logo, png(48, 48, (x, y) -> col));
			stores.put(s.id, s);
		}
		User ed = newUser("editors@stub.invalid", "ed-" + UUID.randomUUID(), "Editors", "Picks");
		ed.featured = true;
		ed.bio = "Hand-picked deals";
		ed.avatar = "avatar-editors";
		images.put(ed.avatar, png(48, 48, (x, y) -> 0xffa000));
		Bndl picks = newBundle(ed, "Editors' picks", true);
		picks.featured = true;
		picks.info = "Our favourite deals this month";
		act(ed, "created-bundle", picks.id, 0);
		String[][] cs = {{"1", "$1 off", "Fresh bananas", "$1 off any 2 lb bag"}, {"1", "$5 off $25", "Groceries", "$5 off a purchase of $25 or more"},
				{"2", "20% off", "Spring jackets", "20% off all outerwear"}, {"3", "$10 off", "Headphones", "$10 off wireless headphones"},
				{"3", "15% off", "Phone cases", "15% off cases and covers"}, {"4", "Buy 1 Get 1", "Paperbacks", "Buy one paperback, get one free"}};
		LocalDate today = LocalDate.now();
		for (int i = 0; i < cs.length; i++) {
			Coupon c = newCoupon(ed, Integer.parseInt(cs[i][0]), true);
			c.face = cs[i][1];
			c.product = cs[i][2];
			c.details = cs[i][3];
			c.processed = c.sample = true;
			c.featured = i % 2 == 0;
			c.type = 1;
			c.barcodeType = "UPC_A";
			c.barcode = String.format("0%010d", 4400001L + i * 1013L);
			c.start = today.minusDays(3).toString();
			c.expires = today.plusDays(20 + 10 * i).toString();
			c.snips = 1;
			int col = colors[c.store - 1];
			String key = "coupon-" + (i + 1);
			images.put(key, png(160, 100, (x, y) -> y < 20 ? col : 0xfafafa));
			c.photos.add(key);
			hold(ed, c, true);
			picks.guids.add(c.guid);
		}
		act(ed, "snipped", 0, 0).guids.addAll(picks.guids.subList(0, 3));
	}
}
