/*
 * Stand-in: the replacement of the app's own HTTP server (the real one can't be had). Not part of
 * the app. It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, self-signed certificate in
 * stubs/server.p12); the JVM's hosts file stubs/hosts sends every host name that the app calls here.
 * A token, password or SMS code is taken over https only; plain http refuses it with 403.
 * The state lives in memory for the run; what the server holds before any user acts comes from
 * stubs/server-data.json. JVM flags: -Djdk.net.hosts.file=stubs/hosts
 * -Djavax.net.ssl.trustStore=stubs/server.p12 -Djavax.net.ssl.trustStorePassword=stubserver
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public final class StubServer {
	static final String DIR = "stubs/";
	static final String STORE_PASSWORD = "stubserver";

	private static Store store;

	private StubServer() {
	}

	public static void main(String[] args) {
		start();
		System.out.println("stub server up on 127.0.0.1:80 and :443");
	}

	/** Starts both ports once per JVM; later calls, from any class loader, return at once. */
	public static void start() {
		viaSystemLoader("start0");
	}

	/** The last SMS code that the server sent to a phone, as its user reads it; null if none. */
	public static String smsCode(String phone) {
		return (String) viaSystemLoader("smsCode0", phone);
	}

	/*
	 * A test sandbox (Robolectric) loads its own copy of this class; the state lives in the copy
	 * of the system class loader, so that every sandbox talks to the one server of the JVM.
	 */
	private static Object viaSystemLoader(String method, String... args) {
		try {
			Class<?> c = StubServer.class;
			try {
				c = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
			} catch (ClassNotFoundException e) {
				// not on the system class path: this copy serves
			}
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			java.lang.reflect.Method m = c.getDeclaredMethod(method, types);
			m.setAccessible(true);
			return m.invoke(null, (Object[]) args);
		} catch (Exception e) {
			throw new IllegalStateException("stub server: " + method, e);
		}
	}

	static synchronized void start0() throws Exception {
		if (store != null) {
			return;
		}
		JsonObject data;
		try (InputStream in = new FileInputStream(DIR + "server-data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		Store s = new Store(data);
		Map<String, Api> routes = new HashMap<String, Api>();
		new Accounts(s).routes(routes);
		new Posts(s).routes(routes);
		new Messages(s).routes(routes);
		Handler handler = new Handler(s, routes);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});

		char[] pw = STORE_PASSWORD.toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR + "server.p12")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);

		// The address that the hosts file gives the app's names: 127.0.0.1 with stubs/hosts.
		InetAddress address = InetAddress.getByName("app.example");
		HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", handler);
			server.setExecutor(pool);
			server.start();
		}
		store = s;
	}

	static synchronized String smsCode0(String phone) {
		if (store == null) {
			return null;
		}
		synchronized (store) {
			return store.smsCodes.get(phone);
		}
	}

	/** One endpoint: returns the envelope's data (null for none) or throws Fail. */
	interface Api {
		JsonElement run(Req r);
	}

	/** A refusal: its code and msg go into the envelope, with data when the app reads some. */
	static final class Fail extends RuntimeException {
		final int code;
		final JsonElement data;

		Fail(int code, String msg) {
			this(code, msg, null);
		}

		Fail(int code, String msg, JsonElement data) {
			super(msg);
			this.code = code;
			this.data = data;
		}
	}

	/** An uploaded file part. */
	static final class Part {
		final String filename;
		final String type;
		final byte[] bytes;

		Part(String filename, String type, byte[] bytes) {
			this.filename = filename;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** A request's parameters: the query and a form or multipart body. */
	static final class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Part> files = new HashMap<String, Part>();

		String get(String name) {
			String v = params.get(name);
			return v == null || v.trim().isEmpty() ? null : v.trim();
		}

		String need(String name) {
			String v = get(name);
			if (v == null) {
				throw new Fail(10001, "缺少请求参数: " + name);
			}
			return v;
		}

		long num(String name, long def) {
			String v = get(name);
			try {
				return v == null ? def : Long.parseLong(v);
			} catch (NumberFormatException e) {
				throw new Fail(10001, "参数格式错误: " + name);
			}
		}

		long needNum(String name) {
			need(name);
			return num(name, 0);
		}
	}

	private static final class Handler implements com.sun.net.httpserver.HttpHandler {
		private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
		private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
		private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");

		private final Store store;
		private final Map<String, Api> routes;

		Handler(Store store, Map<String, Api> routes) {
			this.store = store;
			this.routes = routes;
		}

		@Override
		public void handle(HttpExchange ex) {
			try {
				String path = ex.getRequestURI().getPath();
				byte[] body = read(ex.getRequestBody());
				if (path.startsWith("/files/") || path.startsWith("/share/")) {
					Part file;
					synchronized (store) {
						file = store.download(path);
					}
					send(ex, file == null ? 404 : 200, file == null ? "text/plain" : file.type,
							file == null ? "not found".getBytes(StandardCharsets.UTF_8) : file.bytes);
					return;
				}
				Part page = store.pages.get(ex.getRequestHeaders().getFirst("Host") + path);
				if (page != null) {
					send(ex, 200, page.type, page.bytes);
					return;
				}
				Req r = new Req();
				form(ex.getRequestURI().getRawQuery(), r);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
					multipart(body, type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), r);
				} else {
					form(new String(body, StandardCharsets.ISO_8859_1), r);
				}
				if (!(ex instanceof HttpsExchange) && (r.get("token") != null || r.get("password") != null
						|| r.get("vericode") != null || r.get("randcode") != null)) {
					send(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (path.equals("/sns/oauth2/access_token")) {
					JsonObject answer;
					synchronized (store) {
						answer = store.wechatToken(r.get("code"));
					}
					json(ex, answer);
					return;
				}
				Api api = routes.get(path);
				if (api == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				}
				JsonObject envelope = new JsonObject();
				JsonElement data;
				synchronized (store) {
					try {
						data = api.run(r);
						envelope.addProperty("code", 0);
						envelope.addProperty("msg", "success");
					} catch (Fail f) {
						data = f.data;
						envelope.addProperty("code", f.code);
						envelope.addProperty("msg", f.getMessage());
					}
				}
				if (data != null) {
					envelope.add("data", data);
				}
				json(ex, envelope);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} catch (Exception ignored) {
					// the client is gone
				}
			} finally {
				ex.close();
			}
		}

		private static byte[] read(InputStream in) throws java.io.IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}

		private static void json(HttpExchange ex, JsonObject o) throws java.io.IOException {
			send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}

		private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws java.io.IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}

		private static void form(String text, Req r) throws java.io.UnsupportedEncodingException {
			if (text == null) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					r.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		private static void multipart(byte[] body, String boundary, Req r) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delimiter, 0);
			while (pos >= 0) {
				int start = pos + delimiter.length + 2;
				int next = indexOf(body, delimiter, start);
				int headEnd = indexOf(body, blank, start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
				Matcher name = NAME.matcher(head);
				Matcher filename = FILENAME.matcher(head);
				Matcher type = TYPE.matcher(head);
				if (name.find()) {
					if (filename.find()) {
						r.files.put(name.group(1), new Part(filename.group(1),
								type.find() ? type.group(1).trim() : "application/octet-stream", content));
					} else {
						r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] data, byte[] what, int from) {
			outer: for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
				for (int j = 0; j < what.length; j++) {
					if (data[i + j] != what[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}
	}
}
