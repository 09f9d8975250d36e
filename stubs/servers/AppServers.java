// Stand-in for the app's own store server (store.example: store.php and the cache archive it
// points to) and push server (push.example: genericTokenFromDevice.php, notifyCallback.php),
// which can't be had here. The app's URLs stay as written: the JVM's http.proxyHost/http.proxyPort
// point at this server, which serves the absolute request URIs a proxy gets, routed by path; the
// https.proxyHost/https.proxyPort at its tunnel, which relays a proxy's CONNECT to its HTTPS side.
// That side's key is the one javax.net.ssl.keyStore names (made by the build; the tests trust it).
// What it receives is kept in its public maps for the start and the tests to read.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServers {
	/** Stars received per proverb key, in order. */
	public final Map<String, List<String>> votes = new ConcurrentHashMap<String, List<String>>();
	/** Registration id per device id. */
	public final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
	/** Last status per push id. */
	public final Map<String, String> pushStatus = new ConcurrentHashMap<String, String>();

	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket tunnel;
	private final byte[] archive;
	private final String archiveMd5;

	/** Zips the data files of dataDir into the cache archive and listens on the port (0: any free one). */
	public AppServers(File dataDir, int port) throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(zipped);
		for(File file : dataDir.listFiles()) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		archive = zipped.toByteArray();
		StringBuilder md5 = new StringBuilder();
		for(byte b : MessageDigest.getInstance("MD5").digest(archive)) md5.append(String.format("%02x", b));
		archiveMd5 = md5.toString();

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		for(HttpServer side : new HttpServer[] { server, secure }) {
			side.createContext("/", exchange -> {
				try {
					handle(exchange);
				} catch(Exception e) {
					reply(exchange, 500, ("Error: " + e).getBytes("UTF-8"), null);
				}
			});
			side.start();
		}
		tunnel = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while(!tunnel.isClosed()) {
				try {
					Socket client = tunnel.accept();
					daemon(() -> relay(client));
				} catch(Exception e) { }
			}
		});
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The port of the CONNECT tunnel to the HTTPS side. */
	public int tunnelPort() {
		return tunnel.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		secure.stop(0);
		try {
			tunnel.close();
		} catch(Exception e) { }
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads the CONNECT request's head, answers it and relays the bytes both ways. */
	private void relay(Socket client) {
		try(Socket side = new Socket("127.0.0.1", secure.getAddress().getPort()); client) {
			InputStream in = client.getInputStream();
			for(int last = 0, b; (b = in.read()) >= 0 && (last = last << 8 | b) != 0x0d0a0d0a; );
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
			daemon(() -> {
				try {
					side.getInputStream().transferTo(client.getOutputStream());
				} catch(Exception e) { }
			});
			in.transferTo(side.getOutputStream());
		} catch(Exception e) { }
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		if(path.equals("/bee/0/store.php")) {
			byte[] body = new InflaterInputStream(exchange.getRequestBody()).readAllBytes();
			byte[] answer = store(new JSONObject(new String(body, "UTF-8"))).toString().getBytes("UTF-8");
			String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if(accept != null && accept.contains("deflate")) {
				reply(exchange, 200, deflate(answer), "deflate");
			} else {
				reply(exchange, 200, answer, null);
			}
		} else if(path.equals("/caches.zip")) {
			reply(exchange, 200, archive, null);
		} else if(path.equals("/genericTokenFromDevice.php")) {
			String deviceId = query.get("deviceId");
			String registrationId = query.get("registrationId");
			if(empty(deviceId) || empty(registrationId) || registrationId.equals("null")) {
				reply(exchange, 200, "Error: deviceId and registrationId are required".getBytes("UTF-8"), null);
			} else {
				registrations.put(deviceId, registrationId);
				reply(exchange, 200, "OK".getBytes("UTF-8"), null);
			}
		} else if(path.equals("/notifyCallback.php")) {
			if(empty(query.get("pushid"))) {
				reply(exchange, 200, "Error: pushid is required".getBytes("UTF-8"), null);
			} else {
				pushStatus.put(query.get("pushid"), String.valueOf(query.get("status")));
				reply(exchange, 200, "OK".getBytes("UTF-8"), null);
			}
		} else {
			reply(exchange, 404, "Not found".getBytes("UTF-8"), null);
		}
	}

	/** A request with "storage" writes each entry; one without asks for the cache archive. */
	private JSONObject store(JSONObject request) throws Exception {
		JSONObject answer = new JSONObject();
		JSONArray storage = request.optJSONArray("storage");
		if(storage == null) {
			JSONObject db = new JSONObject();
			db.put("md5", archiveMd5);
			db.put("name", "caches");
			db.put("url", "https://store.example/caches.zip");
			answer.put("default", "0");
			answer.put("dbs", new JSONArray().put(db));
			return answer;
		}
		boolean stored = true;
		for(int i = 0; i < storage.length(); i++) {
			JSONObject entry = storage.getJSONObject(i);
			if(!entry.optString("action").equals("write")) continue;
			try {
				JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(entry.getString("data")), "UTF-8"));
				if(data.optString("action").equals("vote")) {
					votes.computeIfAbsent(data.getString("key"), k -> new ArrayList<String>()).add(data.getString("star"));
				}
			} catch(Exception e) {
				stored = false;
			}
		}
		answer.put("default", stored ? "0" : "1");
		return answer;
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		if(raw == null) return result;
		for(String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if(eq > 0) result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return result;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static byte[] deflate(byte[] data) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(out);
		deflater.write(data);
		deflater.close();
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, byte[] body, String encoding) throws java.io.IOException {
		if(encoding != null) exchange.getResponseHeaders().set("Content-Encoding", encoding);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
