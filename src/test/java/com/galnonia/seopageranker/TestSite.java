/*
 * Helpers shared by the tests. serve starts a loopback HTTP server from a map of paths to pages,
 * domain gives its host and port, and silentDomain gives a port with no listener. waitFor polls a
 * condition while running the main looper.
 */
package com.galnonia.seopageranker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

/**
 * Web sites for the tests, served on loopback: path to page, where a page "302 /path" redirects
 * there. Also waits for the app's background work under Robolectric.
 */
final class TestSite {

	static HttpServer serve(Map<String, String> pages) throws IOException {
		// Port 0 lets the system choose a free port, which domain later reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getPath());
			byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
			// A path missing from the map answers 404 with no body; a page "302 /new" answers 302
			// with Location "/new".
			if (page != null && page.startsWith("302 ")) {
				exchange.getResponseHeaders().set("Location", page.substring(4));
				exchange.sendResponseHeaders(302, -1);
			} else {
				// A length of -1 means no response body, so empty pages send none.
				exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String domain(HttpServer server) {
		return "localhost:" + server.getAddress().getPort();
	}

	/** A loopback domain that nothing answers on. */
	static String silentDomain() throws IOException {
		// The socket closes on return, so nothing listens on the port it was given.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "127.0.0.1:" + socket.getLocalPort();
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 50 ms, about 15 seconds in all. Each round runs the pending
		// main-thread tasks, and the final assert fails the test on timeout.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
}
