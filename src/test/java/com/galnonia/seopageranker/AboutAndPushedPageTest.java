/*
 * Robolectric tests of the about screen's tools link and of a pushed web address. The link test
 * checks that the click opens a view intent for the lxr string and records an analytics event. The
 * push test follows the address from the entry screen through NotificationActivity and back again.
 * A third test checks that an address with a file scheme leaves the web view unloaded.
 */
package com.galnonia.seopageranker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.analytics.AnalyticsService;

@RunWith(RobolectricTestRunner.class)
public class AboutAndPushedPageTest {

	@Test
	public void moreSeoToolsOpensTheToolsAddressAndTracksIt() {
		AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
		about.findViewById(R.id.moreseotools).performClick();
		Intent opened = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(about.getString(R.string.lxr), opened.getDataString());
		assertTrue(AnalyticsService.EVENTS.contains("More SEO Tools / Clicked On URL / Visited Website"));
	}

	@Test
	public void pushedWebAddressLoadsAndBackReopensTheEntryScreen() {
		// The entry screen passes this extra on to a new NotificationActivity and finishes itself.
		Intent push = new Intent().putExtra("NotificationActivity", "https://tools-portal.example/news");
		SEOEnterURLActivity entry = Robolectric.buildActivity(SEOEnterURLActivity.class, push).setup().get();
		Intent pushed = shadowOf(entry).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), pushed.getComponent().getClassName());
		assertTrue(entry.isFinishing());

		NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, pushed).setup().get();
		assertEquals("https://tools-portal.example/news", shadowOf(page.webView).getLastLoadedUrl());
		// The entry screen has already finished, so back from the page starts it again and the
		// page finishes.
		page.onBackPressed();
		assertEquals(SEOEnterURLActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void pushedAddressOfAnotherSchemeDoesNotLoad() {
		// This intent uses the "value" extra key rather than the key the entry screen passes, and
		// its file: address must not reach getLastLoadedUrl.
		Intent pushed = new Intent().putExtra("value", "file:///etc/passwd");
		NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, pushed).setup().get();
		assertNull(shadowOf(page.webView).getLastLoadedUrl());
	}
}
