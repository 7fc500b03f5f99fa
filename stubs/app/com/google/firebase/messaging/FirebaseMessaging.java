package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the push-message client: the served library needs the maker's Firebase project
 * and Google's servers. It records each topic the app subscribes to.
 */
public class FirebaseMessaging {
	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
	public final Set<String> topics = new LinkedHashSet<String>();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public synchronized void subscribeToTopic(String topic) {
		topics.add(topic);
	}
}
