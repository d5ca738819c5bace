// Local stand-in for the weather services: one server on this machine (loopback only) answers for
// every weather host the app and its SDK name, over http (localhost:18080) and https
// (localhost:18443, a certificate for localhost that this JVM is made to trust). Its answers are
// computed from the request and the data files in data/; what requests create (keys, accounts,
// locations, uploads) is kept in memory.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class StandInServer {
	/** Ports, overridable with -Dstandin.http.port / -Dstandin.https.port. */
	public static final int HTTP_PORT = Integer.getInteger("standin.http.port", 18080);
	public static final int HTTPS_PORT = Integer.getInteger("standin.https.port", 18443);
	private static final char[] PASSWORD = "standin".toCharArray();
	/** The system property (shared by all class loaders of the JVM) naming the running instance. */
	private static final String INSTANCE = "standin.server.instance";

	/** Access key → secret, as issued by the keystore's sharedkey. */
	private static final Map<String, String> secrets = new ConcurrentHashMap<>();
	private static final SecureRandom random = new SecureRandom();
	private static boolean started;

	private StandInServer() {
	}

	/** Each area registers its endpoints here, one line per area. */
	private static void registerAreas() {
		WebApiRoutes.register();
		TileRoutes.register();
		CoreRoutes.register();
		AlertRoutes.register();
		ReportRoutes.register();
		StormRoutes.register();
		NewsRoutes.register();
		ConfigRoutes.register();
	}

	/**
	 * Starts both listeners once; later calls (also from another class loader of this JVM, as a
	 * second test sandbox would be) find them running. While another process holds the ports it
	 * waits up to two minutes for them. Always makes this JVM trust the certificate.
	 */
	public static synchronized void start() throws IOException {
		SSLContext tls = tls();
		if (started)
			return;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = null;
		HttpsServer https = null;
		for (int tries = 0; https == null; tries++) {
			try {
				http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
				https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
			} catch (BindException e) {
				if (http != null)
					http.stop(0);
				http = null;
				if (System.getProperty(INSTANCE) != null && System.getProperty(INSTANCE).equals(ping())) {
					started = true;
					return;
				}
				if (tries == 240)
					throw new BindException("Ports " + HTTP_PORT + "/" + HTTPS_PORT + " are held by another process");
				try {
					Thread.sleep(500);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		registerAreas();
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StandInServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
		System.setProperty(INSTANCE, UUID.randomUUID().toString());
		started = true;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stand-in weather services on http://localhost:" + HTTP_PORT
				+ " and https://localhost:" + HTTPS_PORT);
	}

	/** Makes the key unknown to the server, so requests signed with it get error 800103. */
	public static void revokeKey(String key) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + HTTP_PORT + "/standin/keys/" + key).openConnection();
		c.setRequestMethod("DELETE");
		if (c.getResponseCode() != 200)
			throw new IOException("Revoking " + key + ": " + c.getResponseCode());
	}

	/** Issues a new access key and its secret. */
	static String[] issueKey() {
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		String key = UUID.randomUUID().toString().replace("-", ""), secret = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		secrets.put(key, secret);
		return new String[] { key, secret };
	}

	static String secretOf(String key) {
		return secrets.get(key);
	}

	static Route.Fail invalidKey() {
		return new Route.Fail(403, 800103, "Invalid access key");
	}

	/** What the server on the port answers to /standin/ping: its instance id, or null. */
	private static String ping() {
		try (InputStream in = new URL("http://localhost:" + HTTP_PORT + "/standin/ping").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Route.Reply reply;
		try {
			reply = answer(ex);
		} catch (Route.Fail f) {
			reply = f.reply();
		} catch (Exception e) {
			reply = new Route.Fail(500, 500000, String.valueOf(e)).reply();
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		ex.getResponseBody().write(reply.body);
		ex.close();
	}

	private static Route.Reply answer(HttpExchange ex) throws Exception {
		String[] segs = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
		String method = ex.getRequestMethod();
		if (segs[0].equals("standin"))
			return admin(new Call(ex, null, segs), segs);
		boolean api = segs.length >= 3 && segs[0].matches("v\\d+");
		String[] rest = api ? Arrays.copyOfRange(segs, 2, segs.length) : segs;
		for (Route r : Route.ALL) {
			String[] caught = r.site == api ? null : r.match(method, rest);
			if (caught != null) {
				Call call = new Call(ex, api ? Call.decode(segs[1]) : null, caught);
				if (r.signed)
					call.verify();
				Object out = r.handler.answer(call);
				return out instanceof Route.Reply ? (Route.Reply) out
						: out == null ? new Route.Reply(200, "text/plain", new byte[0]) : Route.Reply.json(200, out);
			}
		}
		throw new Route.Fail(404, 404000, "Not found: " + String.join("/", rest));
	}

	/** The server's own calls: /standin/ping, DELETE /standin/keys/{key}, GET /standin/ugc/{id}, GET /standin/subscribers. */
	private static Route.Reply admin(Call call, String[] segs) {
		if (segs.length == 2 && segs[1].equals("ping"))
			return new Route.Reply(200, "text/plain", System.getProperty(INSTANCE).getBytes(StandardCharsets.UTF_8));
		if (segs.length == 2 && segs[1].equals("subscribers"))
			return Route.Reply.json(200, AlertRoutes.all());
		if (segs.length == 3 && segs[1].equals("keys") && call.method.equals("DELETE") && secrets.remove(segs[2]) != null)
			return new Route.Reply(200, "text/plain", new byte[0]);
		if (segs.length == 3 && segs[1].equals("ugc") && WebApiRoutes.uploads.containsKey(segs[2])) {
			WebApiRoutes.Upload u = WebApiRoutes.uploads.get(segs[2]);
			return new Route.Reply(200, u.type, u.bytes);
		}
		throw new Route.Fail(404, 404000, "Not found");
	}

	/**
	 * The server's TLS context from data/localhost.p12. Also sets this JVM's default SSL context
	 * and HttpsURLConnection's default socket factory (which Android's Apache SSLSocketFactory
	 * takes) to trust that certificate as well as the usual ones.
	 */
	private static SSLContext tls() throws IOException {
		try (InputStream in = Data.open("localhost.p12")) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASSWORD);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			SSLContext server = SSLContext.getInstance("TLS");
			server.init(kmf.getKeyManagers(), null, null);

			X509TrustManager own = trustManager(ks), usual = trustManager(null);
			X509TrustManager both = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
					usual.checkClientTrusted(chain, type);
				}

				public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
					try {
						own.checkServerTrusted(chain, type);
					} catch (CertificateException e) {
						usual.checkServerTrusted(chain, type);
					}
				}

				public X509Certificate[] getAcceptedIssuers() {
					return usual.getAcceptedIssuers();
				}
			};
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, new TrustManager[] { both }, null);
			SSLContext.setDefault(client);
			HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
			return server;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static X509TrustManager trustManager(KeyStore ks) throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		for (TrustManager tm : tmf.getTrustManagers())
			if (tm instanceof X509TrustManager)
				return (X509TrustManager) tm;
		throw new GeneralSecurityException("No X509 trust manager");
	}
}
