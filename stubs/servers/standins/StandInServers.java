package standins;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the three servers the app calls, which can't be had here: the site grader
 * (grader.example), the user portal (tools-portal.example) and the Alexa rank service
 * (data.alexa.com). All three answer on one loopback port; pointAppHere() sets the app's
 * grader.server, portal.server and alexa.server settings to it.
 */
public class StandInServers {
	/** Each user the portal was sent, as "name <email> toolName". */
	public final List<String> users = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> ranks = new HashMap<String, String>();
	private final HttpServer server;

	/** rankList: a text file, one "domain rank" a line. */
	public StandInServers(Path rankList) throws IOException {
		for (String line : Files.readAllLines(rankList)) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length == 2) {
				ranks.put(bareDomain(parts[0]), parts[1]);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/mobileSiteGrader.html", exchange -> answer(exchange, 200, grade(query(exchange).get("domain"))));
		server.createContext("/mobileApps/mobileUser.html", exchange -> {
			Map<String, String> query = query(exchange);
			users.add(query.get("name") + " <" + query.get("email") + "> " + query.get("toolName"));
			answer(exchange, 200, "");
		});
		server.createContext("/data", exchange -> {
			String domain = query(exchange).get("url");
			String rank = domain == null ? null : ranks.get(bareDomain(domain));
			answer(exchange, 200, "<ALEXA><SD>" + (rank == null ? "" : "<POPULARITY URL=\"" + domain + "\" TEXT=\"" + rank + "\"/>") + "</SD></ALEXA>");
		});
		server.start();
	}

	public String address() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void pointAppHere() {
		System.setProperty("grader.server", address());
		System.setProperty("portal.server", address());
		System.setProperty("alexa.server", address());
	}

	public void stop() {
		server.stop(0);
	}

	/** The grader's answer: a score from 0 to 100, a fifth for each on-page check passed. */
	static String grade(String domain) {
		Document page;
		try {
			Connection.Response response = Jsoup.connect(domain.contains("://") ? domain : "http://" + domain)
					.ignoreHttpErrors(true).execute();
			if (response.statusCode() != 200) {
				return "[\"invalid domain\"]";
			}
			page = response.parse();
		} catch (Exception e) {
			return "[\"invalid domain\"]";
		}
		boolean imagesHaveAlt = true;
		for (Element image : page.select("img")) {
			imagesHaveAlt &= !image.attr("alt").trim().isEmpty();
		}
		boolean[] checks = {
				!page.title().trim().isEmpty(),
				!page.select("meta[name=description]").attr("content").trim().isEmpty(),
				page.select("h1").size() == 1,
				imagesHaveAlt,
				!page.select("meta[name=viewport]").isEmpty() };
		int score = 0;
		for (boolean passed : checks) {
			score += passed ? 100 / checks.length : 0;
		}
		return "[{\"siteGraderScore\":\"" + score + "\"}]";
	}

	/** A domain as the rank list keys it: without scheme, "www." or a trailing slash. */
	private static String bareDomain(String domain) {
		return domain.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("^www\\.", "").replaceFirst("/$", "").toLowerCase();
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
