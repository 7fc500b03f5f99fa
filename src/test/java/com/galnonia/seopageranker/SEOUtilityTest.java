/*
 * Plain JUnit tests of SEOUtility against loopback sites from TestSite. They cover URL checking
 * that follows a redirect, counting same-host anchor links, and the empty result for a page that
 * cannot be fetched.
 */
package com.galnonia.seopageranker;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SEOUtilityTest {

	@Test
	public void urlValidationFollowsTheSiteAnswer() throws Exception {
		HttpServer site = TestSite.serve(Map.of("/", "<p>home</p>", "/old", "302 /new", "/new", "<p>new</p>"));
		String domain = TestSite.domain(site);
		SEOUtility utility = new SEOUtility();
		assertEquals("http://" + domain, utility.getUrlValidation(domain));
		assertEquals("http://" + domain + "/new", utility.getUrlValidation(domain + "/old"));
		assertEquals("invalid", utility.getUrlValidation(""));
		site.stop(0);
	}

	@Test
	public void anchorLinksCountSameHostLinksWithoutHashLinks() throws Exception {
		HttpServer site = TestSite.serve(Map.of("/", "<a href=\"/a\">a</a> <a href=\"/a\">again</a>"
				+ " <a href=\"#top\">top</a> <a href=\"http://other.example/x\">other</a>"));
		String home = "http://" + TestSite.domain(site) + "/";
		// The two "/a" links make one entry with count 2; the hash link and the other-host link
		// are left out.
		assertEquals(Map.of(home + "a", 2), new SEOUtility().getAnchorLinks(home));
		site.stop(0);
	}

	@Test
	public void anchorLinksOfAPageThatCannotBeFetchedAreEmpty() throws Exception {
		String home = "http://" + TestSite.silentDomain() + "/";
		List<Map<String, Integer>> links = new ArrayList<>();
		// The fetch runs on its own thread so that this thread can keep interrupting it until it
		// ends.
		Thread fetch = new Thread(() -> links.add(new SEOUtility().getAnchorLinks(home)));
		fetch.start();
		while (fetch.isAlive()) { // interrupting skips the waits between the three tries
			fetch.interrupt();
			fetch.join(10);
		}
		// The fetch must add exactly one result, and that result must be an empty map.
		assertEquals(List.of(Map.of()), links);
	}
}
