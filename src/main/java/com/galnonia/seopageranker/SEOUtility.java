package com.galnonia.seopageranker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SEOUtility {
	/**
	 * Sent as the User-Agent header on both requests that getStatusCode can make.
	 */
	static final String USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

	public String getUrlValidation(String url) {

		int statusCode = 0;
		String urlformat = "";
		StringBuilder locationURl = new StringBuilder("");

		if (url.equals("") || url == null) {
			return "invalid";
		} else {
			if (url.startsWith("http://")) {
				statusCode = getStatusCode(url, locationURl);
				urlformat = url;
			} else if (url.startsWith("https://")) {
				statusCode = 0;
			} else {
				urlformat = "http://" + url;
				statusCode = getStatusCode(urlformat, locationURl);
			}

			// Non-empty only when getStatusCode followed a redirect whose target answered 200,
			// 301, 302 or 307.
			if (!locationURl.toString().equals("")) {
				return locationURl.toString();
			}

			// A redirect code can still arrive here when the follow-up request threw, because
			// statusCode then keeps the first response's code; that case returns "redirected" from
			// the else branch.
			if (statusCode != HttpURLConnection.HTTP_MOVED_PERM && statusCode != HttpURLConnection.HTTP_MOVED_TEMP && statusCode != 306
					&& statusCode != 307) {
				if (statusCode == HttpURLConnection.HTTP_OK) {
					return urlformat;
				}
				if (statusCode != HttpURLConnection.HTTP_OK && !urlformat.equals("")
						&& !urlformat.contains("www.")) {

					String newUrl = urlformat.replace("http://", "http://www.");
					int newStatusCode = getStatusCode(newUrl, locationURl);

					if (!locationURl.toString().equals("")) {
						return locationURl.toString();
					}

					if (newStatusCode == HttpURLConnection.HTTP_MOVED_PERM || newStatusCode == HttpURLConnection.HTTP_MOVED_TEMP
							|| newStatusCode == 306 || newStatusCode == 307) {
						return "redirected";
					} else {
						if (newStatusCode == HttpURLConnection.HTTP_OK) {
							return newUrl;
						}
					}
				}

				// Second stage: the same checks, made over https.
				urlformat = "";

				if (url.startsWith("https://")) {
					statusCode = getStatusCode(url, locationURl);
					urlformat = url;
				} else if (url.startsWith("http://")) {
					// An http input was fully tried above, so this stage sets status 0 and an
					// empty urlformat and ends at "invalid".
					urlformat = "";
					statusCode = 0;
				} else {
					urlformat = "https://" + url;
					statusCode = getStatusCode(urlformat, locationURl);
				}

				if (!locationURl.toString().equals("")) {
					return locationURl.toString();
				}

				if (statusCode != HttpURLConnection.HTTP_MOVED_PERM && statusCode != HttpURLConnection.HTTP_MOVED_TEMP && statusCode != 306
						&& statusCode != 307) {
					if (statusCode == HttpURLConnection.HTTP_OK) {
						return urlformat;
					}
					if (statusCode != HttpURLConnection.HTTP_OK && !urlformat.equals("")
							&& !urlformat.contains("www.")) {
						String newUrl = urlformat.replace("https://",
								"https://www.");
						int newStatusCode = getStatusCode(newUrl, locationURl);

						if (!locationURl.toString().equals("")) {
							return locationURl.toString();
						}

						if (newStatusCode == HttpURLConnection.HTTP_MOVED_PERM || newStatusCode == HttpURLConnection.HTTP_MOVED_TEMP
								|| newStatusCode == 306 || newStatusCode == 307) {
							return "redirected";
						} else {
							if (newStatusCode == HttpURLConnection.HTTP_OK) {
								return newUrl;
							}
						}
					}
				} else {
					return "redirected";
				}

				return "invalid";
			} else {
				return "redirected";
			}
		}

	}

	/**
	 * Returns the response code, or 0 when the URL is malformed or the request throws. On 301,
	 * 302, 306 or 307 it returns the code of one manual follow-up request instead. It appends that
	 * request's target to locationURl when the follow-up answers 200, 301, 302 or 307.
	 */
	public int getStatusCode(String originalUrl, StringBuilder locationURl) {
		URL url;
		URL connectionUrl;
		HttpURLConnection con;
		int status = 0;

		try {
			url = new URL(originalUrl);

			if (url.equals(" ") || url.equals("null")) {
				return status;
			} else {
				con = (HttpURLConnection) url.openConnection();
				con.setInstanceFollowRedirects(false);
				// The 20-second connect and read limits apply only to this first request; the
				// follow-up uses the connection defaults.
				con.setConnectTimeout(20000);
				con.setReadTimeout(20000);
				con.setRequestProperty("User-Agent", USER_AGENT);
				status = con.getResponseCode();
				if (status == HttpURLConnection.HTTP_MOVED_PERM
						|| status == HttpURLConnection.HTTP_MOVED_TEMP
						|| status == 306
						|| status == 307) {
					String locationHeader = con.getHeaderField("Location");
					// Location values starting with "http" are used as given, and ones starting
					// with "/" are joined to scheme and authority. Any other value is appended to
					// the original URL with one "/" between, so an original U without a trailing
					// slash and Location "b" give U + "/b".
					String host = url.getProtocol() + "://" + url.getAuthority();
					if (locationHeader != null) {
						if (locationHeader.startsWith("http")) {

						} else if (locationHeader.startsWith("/")) {
							locationHeader = host + locationHeader;
						} else if (!locationHeader.startsWith("/")) {
							if (originalUrl.endsWith("/")) {
								locationHeader = originalUrl + locationHeader;
							} else {
								locationHeader = originalUrl + "/" + locationHeader;
							}
						}
						connectionUrl = new URL(locationHeader);
						con = null;
						try {
							// Instance redirect following is only switched off on the first
							// connection, so this follow-up uses HttpURLConnection's default
							// redirect handling.
							con = (HttpURLConnection) connectionUrl
									.openConnection();
							con.setRequestProperty("User-Agent", USER_AGENT);
							status = con.getResponseCode();
							if (status == HttpURLConnection.HTTP_OK
									|| status == HttpURLConnection.HTTP_MOVED_PERM
									|| status == HttpURLConnection.HTTP_MOVED_TEMP
									|| status == 307) {
								locationURl.append(locationHeader);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Returns a map from each distinct same-site absolute link to the number of anchors pointing
	 * at it; the map is empty when the page could not be fetched or the URL is malformed.
	 */
	public Map<String, Integer> getAnchorLinks(String url) {
		long sleepTime = 0;
		do {
			boolean wasIOException = false;
			Document doc = null;
			// sleepTime counts attempts and scales the wait: failures wait 10 s, 20 s and 30 s.
			// After the third failed attempt the loop parses a null document and returns an empty
			// map.
			sleepTime++;
			try {
				Connection con = Jsoup.connect(url);
				con.timeout(30000);
				con.userAgent("Mozilla/5.0 (X11; Linux i686; rv:6.0) Gecko/20100101 Firefox/6.0");
				doc = con.get();
				wasIOException = false;
			} catch (IOException e) {
				wasIOException = true;
				try {
					Thread.sleep(10000 * sleepTime);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			// retry failed fetches up to three times before parsing
			if (!wasIOException || sleepTime >= 3) {
				Map<String, Integer> links = new HashMap<String, Integer>();
				try {
					URL rawUrl = new URL(url);
					// abs:href resolves each href against the page's base URI, so relative links
					// are compared in absolute form.
					Elements anchorList = doc != null ? doc.select("a") : new Elements();
					if (anchorList.size() > 0) {
						for (Element anchor : anchorList) {
							String link = anchor.attr("abs:href");
							if (link.trim().equals("")) {
								continue;
							}
							// Keeps only links whose text begins with the page's scheme and host.
							if (!link.startsWith(rawUrl.getProtocol() + "://"
									+ rawUrl.getHost())) {
								continue;
							}
							// Links carrying a fragment marker are dropped.
							if (link.contains("#") || link.contains("#!")) {
								continue;
							}
							// A repeated link increments its count instead of adding a new entry.
							if (links.containsKey(link)) {
								int cnt = links.get(link);
								links.put(link, ++cnt);
							} else {
								links.put(link, 1);
							}
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				return links;
			}
		} while (true);
	}

}
