/*
 * Stand-in for the vendor's web endpoints (DESIGN.md stand-in 6): the JSON files at
 * static.vendor-services.example and static.vendor.example, the sign-up POST at cs.vendor.example
 * and the white-list download at updates.example. One small local server on 127.0.0.1 answers
 * them all from files under a folder (stubs/web): the request's Host names a sub-folder, the path
 * names the file. A file found gives 200 with its bytes (for GET and POST alike, the POST body is
 * read and dropped), no file gives 404. The sign-up POST (createNewUser, JSON with the e-mail in
 * arg1 and the password in arg4) is answered from the accounts this server made: 200 for a new
 * e-mail, 409 for one signed up already, 400 without both.
 * HTTPS on one port (443) with the key in stubs/web/standin.p12, plain HTTP on another (8080, for
 * the white-list URL). Runs map the host names to 127.0.0.1 with
 * -Djdk.net.hosts.file=stubs/web/hosts and trust the certificate with
 * -Djavax.net.ssl.trustStore=stubs/web/trust.p12 (see README).
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class WebStandIn implements HttpHandler {
	public static final String KEY_PASSWORD = "standin";

	private final File mRoot;
	private HttpsServer mHttps;
	private HttpServer mHttp;
	private final Set<String> mAccounts = new HashSet<String>();

	private WebStandIn(File root) {
		mRoot = root;
	}

	/** Starts both servers; a port of -1 leaves that one out. */
	public static WebStandIn start(File root, int httpsPort, int httpPort) throws Exception {
		WebStandIn standIn = new WebStandIn(root);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		if (httpsPort >= 0) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(new File(root, "standin.p12"));
			try {
				keyStore.load(in, KEY_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, KEY_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			standIn.mHttps = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
			standIn.mHttps.setHttpsConfigurator(new HttpsConfigurator(context));
			standIn.mHttps.createContext("/", standIn);
			standIn.mHttps.start();
		}
		if (httpPort >= 0) {
			standIn.mHttp = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
			standIn.mHttp.createContext("/", standIn);
			standIn.mHttp.start();
		}
		return standIn;
	}

	public void stop() {
		if (mHttps != null) {
			mHttps.stop(0);
		}
		if (mHttp != null) {
			mHttp.stop(0);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream body = exchange.getRequestBody();
		byte[] posted = body.readAllBytes();
		body.close();

		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "";
		}
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		String path = exchange.getRequestURI().normalize().getPath();
		if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/CloudServices/createNewUser")) {
			signUp(exchange, new String(posted, StandardCharsets.UTF_8));
			return;
		}
		File file = new File(new File(mRoot, host.toLowerCase()), path);

		if (host.length() == 0 || path.contains("..") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String name = file.getName();
		String type = "text/plain; charset=utf-8";
		if (name.endsWith(".json")) {
			type = "application/json; charset=utf-8";
		} else if (name.endsWith(".html")) {
			type = "text/html; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void signUp(HttpExchange exchange, String posted) throws IOException {
		String email = "";
		String password = "";
		try {
			JSONObject json = new JSONObject(posted);
			email = json.optString("arg1").trim().toLowerCase(Locale.US);
			password = json.optString("arg4");
		} catch (JSONException e) {
			// not JSON: refused below
		}
		int status;
		synchronized (mAccounts) {
			status = email.length() == 0 || password.length() == 0 ? 400 : mAccounts.add(email) ? 200 : 409;
		}
		byte[] answer = ("{\"status\": \"" + (status == 200 ? "created" : status == 409 ? "exists" : "invalid")
				+ "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
