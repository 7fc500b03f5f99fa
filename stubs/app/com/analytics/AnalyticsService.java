package com.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service that MyApplication.trackEvent reports to; the real one
 * needs the maker's account and its servers. It records each event it is sent, as
 * "category / action / label".
 */
public class AnalyticsService {
	public static final List<String> EVENTS = new ArrayList<String>();

	public static synchronized void send(String category, String action, String label) {
		EVENTS.add(category + " / " + action + " / " + label);
	}
}
