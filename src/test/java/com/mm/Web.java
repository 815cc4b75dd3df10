package com.mm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
 * The web stand-in's files (stubs/web) on HTTPS 443, as the app's hosts map to it, keeping the
 * body of the last POST so that a test can see what the app sent.
 */
public class Web {
	private static HttpsServer sServer;
	private static volatile String sLastPost;

	public static void start() throws Exception {
		File root = new File("stubs/web");
		final HttpHandler files = WebStandIn.start(root, -1, -1);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(root, "standin.p12"));
		try {
			keys.load(in, WebStandIn.KEY_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, WebStandIn.KEY_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		sLastPost = null;
		sServer = HttpsServer.create();
		// another test run on this machine may hold the port for a while
		for (int tries = 0;; tries++) {
			try {
				sServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
				break;
			} catch (BindException e) {
				if (tries == 300) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		sServer.setHttpsConfigurator(new HttpsConfigurator(context));
		sServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if ("POST".equals(exchange.getRequestMethod())) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					exchange.getRequestBody().transferTo(body);
					sLastPost = body.toString("UTF-8");
				}
				files.handle(exchange);
			}
		});
		sServer.start();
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
