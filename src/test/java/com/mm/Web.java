package com.mm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.web.WebStandIn;

/**
 * The web stand-in's files on HTTPS 443 (or plain HTTP 8080, the white-list URL's), as the app's
 * hosts map to it, keeping the body of the last POST so that a test can see what the app sent.
 * A folder without the hosts' files answers 404 to everything.
 */
public class Web {
	private static final File FILES = new File("stubs/web");
	private static HttpServer sServer;
	private static volatile String sLastPost;

	public static void start() throws Exception {
		start(FILES);
	}

	public static void start(File root) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(FILES, "standin.p12"));
		try {
			keys.load(in, WebStandIn.KEY_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, WebStandIn.KEY_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create();
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		serve(server, 443, root);
	}

	public static void startHttp(File root) throws Exception {
		serve(HttpServer.create(), 8080, root);
	}

	private static void serve(HttpServer server, int port, File root) throws Exception {
		final HttpHandler files = WebStandIn.start(root, -1, -1);
		sLastPost = null;
		// another test run on this machine may hold the port for a while
		for (int tries = 0;; tries++) {
			try {
				server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
				break;
			} catch (BindException e) {
				if (tries == 300) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if ("POST".equals(exchange.getRequestMethod())) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					exchange.getRequestBody().transferTo(body);
					sLastPost = body.toString("UTF-8");
					exchange.setStreams(new ByteArrayInputStream(body.toByteArray()), null);
				}
				files.handle(exchange);
			}
		});
		server.start();
		sServer = server;
	}

	public static void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	public static String lastPost() {
		return sLastPost;
	}
}
