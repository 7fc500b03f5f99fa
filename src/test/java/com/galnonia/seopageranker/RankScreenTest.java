/*
 * Robolectric tests that search from the entry screen through to SEORankActivity. One loopback
 * site serves PAGE. StandInServers grades it, records users and ranks it 1234 from a temporary
 * rank list. System properties point the app at those servers, and both are started once for the
 * class and stopped afterwards. The tests cover the details dialog of the first search and its
 * checks, the rank screen's values and pie, a domain with no answer, repeated grader calls and the
 * rank screen's links.
 */
package com.galnonia.seopageranker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.analytics.AnalyticsService;
import com.sun.net.httpserver.HttpServer;

import standins.StandInServers;

/** Searches through the entry screen to the rank screen, with the servers' stand-ins on loopback. */
@RunWith(RobolectricTestRunner.class)
public class RankScreenTest {
	// title, description and h1 pass; the image lacks alt text and there is no viewport: 60
	private static final String PAGE = "<html><head><title>Shop</title><meta name=\"description\" content=\"A shop\">"
			+ "</head><body><h1>Shop</h1><img src=\"logo.png\"></body></html>";
	/**
	 * Shared by every test; its random port is part of each domain the tests search.
	 */
	private static HttpServer site;
	private static StandInServers servers;

	@BeforeClass
	public static void startSiteAndServers() throws Exception {
		site = TestSite.serve(Map.of("/", PAGE));
		Path ranks = Files.createTempFile("ranks", ".txt");
		// The rank list keys this site's host and port, so only this site gets the rank 1234.
		Files.write(ranks, List.of(TestSite.domain(site) + " 1234"));
		servers = new StandInServers(ranks);
		servers.pointAppHere();
	}

	@AfterClass
	public static void stop() {
		servers.stop();
		site.stop(0);
	}

	@Test
	public void searchAsksForDetailsOnceThenShowsTheRanks() throws Exception {
		SEOEnterURLActivity entry = Robolectric.buildActivity(SEOEnterURLActivity.class).setup().get();
		Dialog details = search(entry);
		((EditText) details.findViewById(R.id.editText1)).setText("Ann");
		((EditText) details.findViewById(R.id.editText2)).setText("ann@example.com");
		details.findViewById(R.id.button1).performClick();
		// Submitting the dialog stores the name and email under credentails and sends them to the
		// portal with the tool name SPR.
		SharedPreferences prefs = entry.getSharedPreferences("credentails", Context.MODE_PRIVATE);
		assertEquals("ann@example.com", prefs.getString("emailID", null));
		assertEquals("Ann", prefs.getString("userName", null));
		assertTrue(servers.users.contains("Ann <ann@example.com> SPR"));

		SEORankActivity rank = Robolectric.buildActivity(SEORankActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
		CustomPieChart pie = rank.findViewById(R.id.googlepageranktxt);
		// A score of 60 on the 180-step pie is 60 * 1.8 = 108 steps, so this waits for the whole
		// animation.
		TestSite.waitFor(() -> pie.progress == 108);
		assertEquals(60, rank.sitegrader_score);
		// The domain view shows the host and port with the first letter capitalised.
		assertEquals("Localhost:" + site.getAddress().getPort(), text(rank, R.id.domainName));
		assertEquals("1234", text(rank, R.id.alexaranktxt));

		// Once the details are stored, a second search starts the rank screen directly. reset
		// makes sure that any dialog seen here would be a new one.
		ShadowDialog.reset();
		entry.findViewById(R.id.button1).performClick();
		TestSite.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
		assertEquals(TestSite.domain(site), shadowOf(entry).getNextStartedActivity().getStringExtra("domain"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void detailsNeedNameAndAValidEmail() throws Exception {
		SEOEnterURLActivity entry = Robolectric.buildActivity(SEOEnterURLActivity.class).setup().get();
		Dialog details = search(entry);
		// Submitting an empty dialog gives a toast; an email such as ann@example gets an error on
		// its field.
		details.findViewById(R.id.button1).performClick();
		assertEquals("Please enter Name & Email.", ShadowToast.getTextOfLatestToast());

		((EditText) details.findViewById(R.id.editText1)).setText("Ann");
		EditText email = details.findViewById(R.id.editText2);
		email.setText("ann@example");
		details.findViewById(R.id.button1).performClick();
		assertEquals("Please enter valid email.", email.getError().toString());
		// The refused details leave no "sending" key in the preferences and start no activity.
		assertFalse(entry.getSharedPreferences("credentails", Context.MODE_PRIVATE).contains("sending"));
		assertNull(shadowOf(entry).getNextStartedActivity());
	}

	@Test
	public void domainTheServersDoNotKnowHasNoRankAndClosesWithError() throws Exception {
		// Started straight from an intent with a closed port, the grade and rank fail, so
		// alexaranktxt shows " - " and the screen finishes with RESULT_OK and the result "error".
		Intent search = new Intent().putExtra("domain", TestSite.silentDomain());
		SEORankActivity rank = Robolectric.buildActivity(SEORankActivity.class, search).setup().get();
		TestSite.waitFor(rank::isFinishing);
		assertEquals(" - ", text(rank, R.id.alexaranktxt));
		assertEquals(Activity.RESULT_OK, shadowOf(rank).getResultCode());
		assertEquals("error", shadowOf(rank).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void graderAnswersEachCallAlone() {
		// Two calls with the same arguments must give equal answers, so no call depends on an
		// earlier one.
		SiteGraderService grader = new SiteGraderService();
		String first = grader.getValidation(TestSite.domain(site), "ann@example.com", "Ann");
		assertEquals(first, grader.getValidation(TestSite.domain(site), "ann@example.com", "Ann"));
	}

	@Test
	public void bannerAndMenuOpenPortalAboutAndStore() {
		Intent search = new Intent().putExtra("domain", "http://www." + TestSite.domain(site));
		SEORankActivity rank = Robolectric.buildActivity(SEORankActivity.class, search).setup().get();
		assertEquals("Localhost:" + site.getAddress().getPort(), text(rank, R.id.domainName));
		// The seo banner opens a portal page and records an analytics event.
		rank.findViewById(R.id.seo).performClick();
		assertTrue(shadowOf(rank).getNextStartedActivity().getDataString().startsWith("https://tools-portal.example/"));
		assertTrue(AnalyticsService.EVENTS.contains("SEO Rank / URL Clicked / Visited rank-portal.example"));
		shadowOf(rank).clickMenuItem(R.id.aboutus);
		assertEquals(AboutusActivity.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
		shadowOf(rank).clickMenuItem(R.id.rateit);
		assertEquals("market://details?id=com.galnonia.seopageranker", shadowOf(rank).getNextStartedActivity().getDataString());
	}

	/**
	 * Types the test site's domain, clicks Get Result and returns the first dialog shown; waitFor
	 * fails the test if no dialog appears.
	 */
	private static Dialog search(SEOEnterURLActivity entry) throws InterruptedException {
		((EditText) entry.findViewById(R.id.editText1)).setText(TestSite.domain(site));
		entry.findViewById(R.id.button1).performClick();
		TestSite.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
