/*
 * Reports the user's email, name and a tool name to the portal's mobile-user endpoint with a
 * single GET request whose reply is ignored. Each value is UTF-8 URL-encoded before it goes into
 * the query string. The base address can be replaced with the "portal.server" system property.
 */
package com.galnonia.seopageranker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class SendUserInfo {

	public void sendUserDetails(String emailId, String userName, String toolName) {
		
		String restURL = System.getProperty("portal.server", "https://tools-portal.example") + "/mobileApps/mobileUser.html?email="+encode(emailId)+"&name="+encode(userName)+"&toolName="+encode(toolName);
		
		URL url = null;
		try {
			url = new URL(restURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			// Requesting the input stream is what sends the request; the stream itself is never
			// read.
			conn.getInputStream();
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			conn.disconnect();
		}
		
	}

	// encodes a query parameter value; null is sent as "null"
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
}
