package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's data server (and the GCM and analytics back ends), which can't be had here.
 * A JDK HTTP server on 127.0.0.1:18765 (system property stubserver.port) that answers, on any path,
 * the {@code json={...}} POSTs of com.tech.golosomenyalka.data.RemoteService, the gcm RemoteService
 * and VoipAnalytics by their "request" value. Its answers come from stubs/data/server.json (system
 * property stubserver.data names another data folder) and from what it was handed: cookies, numbers,
 * GCM registrations, analytics posts, and orders.
 *
 * Orders: a paid SMS text as the carrier hands it on ({@code <sms_prefix> channel;preset;0;number;deviceId},
 * {@link #carrierSms}) opens an order for that device; the phone network telling it that the service
 * number was called from that device ({@link #networkCall}) finishes it. The same two are reachable over
 * HTTP as /carrier/sms?from=..&text=.. and /network/call?deviceId=..&number=.. . GET /files/NAME serves
 * stubs/data/files/NAME (the update file, banner APKs). The GCM messages getGcmMessage hands out are
 * server.json's "gcmMessages" (id to text). The Fortumo payment requests are refused: a billing
 * stand-in answers unpaid.
 */
public class DataServer {

	public static final int DEFAULT_PORT = 18765;

	private static HttpServer server;
	private static JsonObject data;
	private static String newestVersion;
	private static String newestFile;

	private static final Map<String, JsonObject> clients = new HashMap<String, JsonObject>();
	private static final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	private static final Map<String, String> gcmRegistrations = new LinkedHashMap<String, String>();
	private static final List<String> analyticsPosts = new ArrayList<String>();
	private static final List<JsonObject> requests = new ArrayList<JsonObject>();
	private static final List<String> filesServed = new ArrayList<String>();
	private static final Random random = new Random();

	/** Key under which the running server is kept JVM-wide, so a second class loader (another Robolectric sandbox) can take the port over. */
	private static final String INSTANCE_KEY = "stubserver.DataServer.instance";

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("DataServer on " + baseUrl());
	}

	/** Starts the server; later calls do nothing while it runs (a server started by another class loader is replaced). */
	public static synchronized void ensureStarted() {
		Object previous = System.getProperties().get(INSTANCE_KEY);
		if (server != null && previous == server) {
			return;
		}
		data = load();
		if (previous instanceof HttpServer) {
			((HttpServer) previous).stop(0);
		}
		long giveUp = System.currentTimeMillis() + 180000;
		while (true) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 50);
				s.createContext("/", new Handler());
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "DataServer");
					t.setDaemon(true);
					return t;
				}));
				s.start();
				server = s;
				System.getProperties().put(INSTANCE_KEY, s);
				return;
			} catch (BindException e) {
				// Another process (another test run on this machine) holds the port: wait for it.
				if (System.currentTimeMillis() > giveUp) {
					throw new IllegalStateException("DataServer: port " + port() + " stays in use", e);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					throw new IllegalStateException(ie);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Stops the server (the machine goes offline for the app); ensureStarted starts it again with what it holds. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			System.getProperties().remove(INSTANCE_KEY);
			server = null;
		}
	}

	public static int port() {
		return Integer.getInteger("stubserver.port", DEFAULT_PORT);
	}

	public static String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	private static File dataDir() {
		return new File(System.getProperty("stubserver.data", "stubs/data"));
	}

	private static JsonObject load() {
		try (Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir(), "server.json").toPath()), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("DataServer: cannot read " + new File(dataDir(), "server.json").getAbsolutePath(), e);
		}
	}

	/** Setting hook: the newest version appUpdate names and the file under /files/ its link points at; null restores server.json's. */
	public static synchronized void setNewestVersion(String version, String fileName) {
		newestVersion = version;
		newestFile = fileName;
	}

	/**
	 * The carrier hands on a paid SMS: text {@code <sms_prefix> channel;preset;0;number;deviceId} from the
	 * subscriber {@code from}. Opens (or replaces) that device's order; false when the text is not one.
	 */
	public static synchronized boolean carrierSms(String from, String smsText) {
		if (smsText == null) {
			return false;
		}
		String body = smsText.trim();
		String[] f = body.substring(body.lastIndexOf(' ') + 1).split(";");
		if (f.length != 5 || f[3].isEmpty() || f[4].isEmpty()) {
			return false;
		}
		JsonObject order = new JsonObject();
		order.addProperty("request", "orderRequest");
		order.addProperty("statusCode", 0);
		order.addProperty("source", from == null ? "" : from);
		order.addProperty("destination", f[3]);
		order.addProperty("channel", f[0]);
		order.addProperty("preset", f[1]);
		orders.put(f[4], order);
		return true;
	}

	/**
	 * The phone network reports that {@code calledNumber} was dialled from device {@code deviceId}: when it is
	 * a service number of server.json, the device's open order is finished. Returns whether one was.
	 */
	public static synchronized boolean networkCall(String deviceId, String calledNumber) {
		String called = digits(calledNumber);
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("countries").entrySet()) {
			if (!called.isEmpty() && called.equals(digits(str(e.getValue().getAsJsonObject(), "number")))) {
				return orders.remove(deviceId) != null;
			}
		}
		return false;
	}

	/** The analytics events posted so far (each the JSON after "json="). */
	public static synchronized List<String> analyticsPosts() {
		return new ArrayList<String>(analyticsPosts);
	}

	/** Every request received so far, as parsed. */
	public static synchronized List<JsonObject> requests() {
		return new ArrayList<JsonObject>(requests);
	}

	/** The names of the files fetched under /files/ so far. */
	public static synchronized List<String> filesServed() {
		return new ArrayList<String>(filesServed);
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^\\d]", "");
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o == null ? null : o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject status(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("statusCode", code);
		return o;
	}

	/** Answers one request by its "request" value. */
	static synchronized JsonObject answer(JsonObject q) {
		requests.add(q);
		String request = str(q, "request");
		if (request == null) {
			request = "";
		}
		JsonObject a;
		switch (request) {
			case "clientID": {
				String cookie = UUID.randomUUID().toString();
				JsonObject client = new JsonObject();
				client.addProperty("branch", str(q, "branch"));
				clients.put(cookie, client);
				a = status(0);
				a.addProperty("cookie", cookie);
				a.addProperty("clientID", String.valueOf(clients.size()));
				break;
			}
			case "appUpdate": {
				JsonObject update = data.getAsJsonObject("update");
				a = status(0);
				a.addProperty("version", newestVersion != null ? newestVersion : str(update, "version"));
				a.addProperty("href", baseUrl() + "/files/" + (newestFile != null ? newestFile : str(update, "file")));
				break;
			}
			case "numberUpdate": {
				String country = str(q, "country");
				JsonObject c = country == null ? null : data.getAsJsonObject("countries").getAsJsonObject(country.toLowerCase());
				if (c == null) {
					a = status(1);
					a.addProperty("number", "null");
					a.addProperty("currency", "null");
				} else {
					a = status(0);
					a.addProperty("number", str(c, "number"));
					a.addProperty("pricePerMinute", c.get("pricePerMinute").getAsLong());
					a.addProperty("currency", str(c, "currency"));
					a.addProperty("dtmf", c.has("dtmf") ? str(c, "dtmf") : "null");
				}
				break;
			}
			case "smsNumberUpdate": {
				String operator = str(q, "operator");
				JsonObject o = operator == null ? null : data.getAsJsonObject("operators").getAsJsonObject(operator);
				if (o == null) {
					a = status(1);
				} else {
					a = status(0);
					a.addProperty("smsNumber", str(o, "smsNumber"));
					a.addProperty("price", o.get("price").getAsInt());
				}
				break;
			}
			case "serviceState":
				a = status(0);
				a.addProperty("serviceAvailable", data.get("serviceAvailable").getAsBoolean());
				break;
			case "clientMsisdn": {
				JsonObject client = clients.get(str(q, "cookie"));
				if (client == null || digits(str(q, "msisdn")).isEmpty()) {
					a = status(1);
				} else {
					// The confirmation code goes to the number by SMS; it is kept with the client.
					client.addProperty("msisdn", str(q, "msisdn"));
					client.addProperty("code", String.format("%04d", random.nextInt(10000)));
					client.addProperty("state", "unconfirmed");
					a = status(0);
				}
				break;
			}
			case "clientMsisdnConfirm": {
				JsonObject client = clients.get(str(q, "cookie"));
				if (client == null || !client.has("code")) {
					a = status(1);
				} else {
					if (str(client, "code").equals(str(q, "code"))) {
						client.addProperty("state", "confirmed");
					}
					a = status(0);
					a.addProperty("clientMsisdnState", str(client, "state"));
				}
				break;
			}
			case "performCall": {
				JsonObject client = clients.get(str(q, "cookie"));
				boolean ok = client != null && "confirmed".equals(str(client, "state")) && !digits(str(q, "abonent")).isEmpty();
				a = status(ok ? 0 : 1);
				break;
			}
			case "linkSms": {
				JsonObject texts = data.getAsJsonObject("smsText");
				String lang = str(q, "language");
				a = status(0);
				a.addProperty("text", str(texts, lang != null && texts.has(lang) ? lang : "en"));
				break;
			}
			case "terms": {
				JsonObject terms = data.getAsJsonObject("terms");
				String lang = str(q, "language");
				JsonObject t = terms.getAsJsonObject(lang != null && terms.has(lang) ? lang : "en");
				a = status(0);
				a.addProperty("shortTerms", str(t, "shortTerms"));
				a.addProperty("fullTerms", str(t, "fullTerms"));
				break;
			}
			case "orderRequest": {
				JsonObject order = orders.get(str(q, "deviceID"));
				if (order != null) {
					a = order.deepCopy();
				} else {
					a = status(1);
					a.addProperty("request", "orderRequest");
				}
				break;
			}
			case "userFortumoRegister":
			case "fortumoPaymentVerification":
			case "fortumoTransactionRequest":
				// Billing stand-in: nothing is paid here.
				a = status(2);
				a.addProperty("error", "payment not available");
				break;
			case "registerAppId": {
				String regId = str(q, "regId");
				if (regId == null || regId.isEmpty()) {
					a = status(1);
				} else {
					gcmRegistrations.put(regId, str(q, "branch"));
					a = status(0);
				}
				break;
			}
			case "getGcmMessage": {
				String text = str(data.getAsJsonObject("gcmMessages"), str(q, "messageId"));
				a = status(text == null ? 1 : 0);
				if (text != null) {
					a.addProperty("text", text);
				}
				break;
			}
			case "logger":
				analyticsPosts.add(q.toString());
				a = status(0);
				break;
			default:
				a = status(1);
				a.addProperty("error", "unknown request");
		}
		return a;
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				if (path.startsWith("/files/")) {
					String name = path.substring("/files/".length());
					synchronized (DataServer.class) {
						filesServed.add(name);
					}
					File f = new File(new File(dataDir(), "files"), name);
					if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
						send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					} else {
						send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
					}
					return;
				}
				String body = read(ex);
				Map<String, String> params = form(ex.getRequestURI().getRawQuery());
				if (path.equals("/carrier/sms") || path.equals("/network/call")) {
					params.putAll(form(body));
					boolean done = path.equals("/carrier/sms")
							? carrierSms(params.get("from"), params.get("text"))
							: networkCall(params.get("deviceId"), params.get("number"));
					send(ex, 200, "application/json; charset=UTF-8", status(done ? 0 : 1).toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
				JsonObject q;
				if (body.startsWith("json=")) {
					// The clients send "json=" and the object as is, not form-encoded.
					q = JsonParser.parseString(body.substring(5)).getAsJsonObject();
				} else {
					params.putAll(form(body));
					q = new JsonObject();
					for (Map.Entry<String, String> e : params.entrySet()) {
						q.addProperty(e.getKey(), e.getValue());
					}
				}
				send(ex, 200, "application/json; charset=UTF-8", answer(q).toString().getBytes(StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		}

		private static String read(HttpExchange ex) throws IOException {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Charset cs = StandardCharsets.UTF_8;
			if (type != null && type.toLowerCase().contains("charset=")) {
				try {
					cs = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).trim());
				} catch (RuntimeException e) {
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), cs);
		}

		private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}
}
