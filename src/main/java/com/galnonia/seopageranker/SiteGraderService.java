/*
 * Fetches the grader reply for a domain, email and user name over HTTP and returns the whole body
 * as one string. The shared StringBuilder is cleared at the start of each call and again on any
 * failure. A failed request therefore yields an empty string rather than partial text.
 */
package com.galnonia.seopageranker;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SiteGraderService {

	HttpURLConnection urlConnection = null;
	StringBuilder stringBuilder = new StringBuilder();

	public String getValidation(String url,String emailId,String userName) {
			URL serverUrl;
			String data;
			stringBuilder.setLength(0);

			// The base address may be overridden with the "grader.server" system property; all
			// three parameters are UTF-8 URL-encoded.
			String restURL = System.getProperty("grader.server", "http://grader.example") + "/mobileSiteGrader.html?q=sg-data&domain=" + encode(url)+"&email="+encode(emailId)+"&name="+encode(userName);
			try {
				serverUrl = new URL(restURL);
				urlConnection = (HttpURLConnection) serverUrl.openConnection();
				urlConnection.connect();
				
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
						 
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				// readLine drops line breaks, so the lines of a multi-line reply are joined with
				// no separator.
				while ((data = br.readLine()) != null) {
					stringBuilder.append(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				stringBuilder.setLength(0);
			} finally {
				urlConnection.disconnect();
			}
			return stringBuilder.toString();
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
