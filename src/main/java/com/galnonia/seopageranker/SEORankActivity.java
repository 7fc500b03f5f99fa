package com.galnonia.seopageranker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.analytics.MyApplication;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SEORankActivity extends Activity {

	private TextView domainnameTxt,  siteGraderTxt, alexaTxt;
	/**
	 * Score parsed by saveData; displayPieChartScore multiplies it by 1.8 to get the number of
	 * chart steps.
	 */
	int sitegrader_score;
	private CustomPieChart  siteGraderChart;
	private TextView  alexaRankTxt;

	String mailId;
	String userName;
	SharedPreferences spreference;
	SharedPreferences.Editor editor;

	private Typeface typeFace1, typeFace2, typeFace3;
	private LinearLayout layout;

	String userEnterDomain = "";
	String replaceUrl = "";
	String alexaRank;
	/**
	 * Holds the launching intent until the layout tap replaces it with a browser intent; FetchData
	 * puts its error result on whichever instance is current at that moment.
	 */
	Intent intent;
	/**
	 * Set to true once a score has been parsed and the chart animation has been started.
	 */
	boolean sucess = false;
	HashMap<String, Integer> hmap;

	private static final String APP_PNAME = "com.galnonia.seopageranker";

	ProgressBar pro_rank;
	Runnable runnable;
	/**
	 * True while the chart animation thread is looping.
	 */
	boolean running;
	String validateURL;
	SEOUtility utility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seo_rank);

		overridePendingTransition(R.anim.animation_leave,
				R.anim.animation_enter);

		domainnameTxt = (TextView) findViewById(R.id.domainName);
		siteGraderTxt = (TextView) findViewById(R.id.googlepagetxt);
		alexaTxt = (TextView) findViewById(R.id.alexatxt);

		siteGraderChart = (CustomPieChart) findViewById(R.id.googlepageranktxt);

		alexaRankTxt = (TextView) findViewById(R.id.alexaranktxt);

		pro_rank = (ProgressBar) findViewById(R.id.pro_rank);
		pro_rank.setVisibility(View.GONE);

		layout = (LinearLayout) findViewById(R.id.seo);
		siteGraderChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		typeFace1 = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
		typeFace2 = Typeface.createFromAsset(getAssets(),
				"Synthview - Novecento sans wide Bold.otf");
		typeFace3 = Typeface.createFromAsset(getAssets(), "OpenSans-Bold.ttf");

		domainnameTxt.setTypeface(typeFace3);
		siteGraderTxt.setTypeface(typeFace3);
		alexaTxt.setTypeface(typeFace3);

		
		
		intent = getIntent();

		// Precondition: the "domain" extra must be present and non-empty. A null value fails at
		// the startsWith checks below, and an empty one fails at charAt(0).
		userEnterDomain = intent.getStringExtra("domain");
		// Email and user name come from the "credentails" preferences and go into the grader
		// request; an absent key gives null, which SiteGraderService sends as the text "null".
		spreference = getSharedPreferences("credentails", Context.MODE_PRIVATE);
		editor = spreference.edit();
		
		mailId = spreference.getString("emailID", null);
		userName = spreference.getString("userName", null);


		hmap = new HashMap<String, Integer>();
		
		utility = new SEOUtility();

		if (userEnterDomain.startsWith("http://www.")) {
			replaceUrl = userEnterDomain.replace("http://www.", "");
		} else if (userEnterDomain.startsWith("https://www.")) {
			replaceUrl = userEnterDomain.replace("https://www.", "");
		} else if (userEnterDomain.startsWith("www.")) {
			replaceUrl = userEnterDomain.replace("www.", "");
		} else if (userEnterDomain.startsWith("https://")) {
			replaceUrl = userEnterDomain.replace("https://", "");
		} else if (userEnterDomain.startsWith("http://")) {
			replaceUrl = userEnterDomain.replace("http://", "");
		}else{
			replaceUrl = userEnterDomain;
		}
		
		
		// Capitalises only the first character for display, so "abc" shows as "Abc".
		domainnameTxt.setText(Character.toUpperCase(replaceUrl.charAt(0))
				+ replaceUrl.substring(1));
		
		// Fetching Ranks
		
		new FetchAlexaRank().execute();
		// Both tasks send the original userEnterDomain, not the stripped replaceUrl.
		new FetchData().execute();

		// Tapping the results layout logs an analytics event and opens the portal page in a
		// browser through ACTION_VIEW.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance().trackEvent(
						"SEO Rank",
						"URL Clicked",
						"Visited rank-portal.example");

				intent = new Intent();

				Uri uri = Uri.parse("https://tools-portal.example/?utm_source=mobileapp&utm_medium=referral&utm_campaign=seo-page-ranker");
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		});

	}

	// SAVE DATA
	public void saveData(String result) {

		// Expects a JSON array whose first element is an object holding a numeric
		// "siteGraderScore" string, e.g. [{"siteGraderScore":"72"}]. Only JSONException and
		// NullPointerException are caught; when one occurs, the chart is not started.
		try {
			JSONArray jsonArray = new JSONArray(result);
			JSONObject jsonChildNode = jsonArray.getJSONObject(0);

			sitegrader_score = Integer.parseInt(jsonChildNode
					.getString("siteGraderScore"));

			displayPieChartScore();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the chart fill on a new background thread as totScore steps, one incrementProgress call
	 * every 10 ms. A score of 50 gives round(90.0) = 90 steps, about 0.9 s; a score of 100 gives
	 * 180 steps.
	 */
	private void displayPieChartScore() {
		sucess = true;
		
		final int totScore = (int) Math.round(sitegrader_score*1.8);

		runnable = new Runnable() {

			@Override
			public void run() {

				running = true;
				for (int i = 0; i < totScore; i++) {

						siteGraderChart.incrementProgress();
					
					
					if (i + 1 == totScore) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								new DecimalFormat("##.##");
							}
						});

					}

					// The 10 ms pause per step sets the animation speed; an interrupt is only
					// logged, and the loop goes on to the next step.
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
				running = false;
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();

	}

	// ALEXA RANK CLASS
	private class FetchAlexaRank extends
			AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs on a worker thread and stores the rank in the alexaRank field as well as returning
		 * it; on an exception the field keeps its previous value, which starts as null.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				alexaRank = findAlexaRank(userEnterDomain);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return alexaRank;
		}

		@Override
		protected void onPostExecute(String result) {

			// A null result means no rank was found or the request failed, and it is shown as " -
			// ".
			if (result == null) {
				alexaRankTxt.setText(" - ");
			} 
			
			else 
			{
				alexaRankTxt.setText(String.valueOf(alexaRank));
			}

		}
	}

	// FIND ALEXA RANK
	private String findAlexaRank(String userEnterDomain) {
		// Returns the TEXT attribute of the first POPULARITY element. It returns null when the
		// request or parse fails, when the element is absent, or when the attribute is empty;
		// getAttribute gives "" for a missing attribute.
		String rank = null;
		// The base address can be overridden with the "alexa.server" system property; the domain
		// is appended without encoding.
		String requestURL = System.getProperty("alexa.server", "http://data.alexa.com") + "/data?cli=10&url="
				+ userEnterDomain;
		try {
			URL url = new URL(requestURL);
			URLConnection conn = url.openConnection();
			InputStream istream = conn.getInputStream();
			DocumentBuilderFactory dbFac = DocumentBuilderFactory.newInstance();
			// Entity-reference expansion and external entities are turned off before the parser is
			// built; a parser that rejects these feature names keeps its defaults.
			dbFac.setExpandEntityReferences(false);
			try {
				dbFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder docBuilder = dbFac.newDocumentBuilder();
			Document doc = docBuilder.parse(istream);

			Element root = doc.getDocumentElement();
			NodeList list = root.getElementsByTagName("POPULARITY");

			if (list.getLength() > 0) {
				Element alexaElement = (Element) list.item(0);
				rank = alexaElement.getAttribute("TEXT");
				if ("".equals(rank)) {
					rank = null;
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return rank;
	}

	
	/**
	 * Calls the grader service on a worker thread; onPostExecute then either shows the score or
	 * closes the screen with an error result.
	 */
	private class FetchData extends AsyncTask<Void, Integer, String> {

		protected void onPreExecute() {
			
			pro_rank.setVisibility(View.VISIBLE);
			
			
		};

		protected String doInBackground(Void... params) {
			String jsonString = null;

			
			SiteGraderService siteGrader = new SiteGraderService();
			// getValidation returns an empty string on any network failure, and onPostExecute
			// treats that like an invalid domain.
			jsonString = siteGrader.getValidation(userEnterDomain,mailId,userName);

			return jsonString;
		}

		protected void onPostExecute(String result) {
			
			
			
			try {
				
				if(result.length() > 0 && result != null){

					JSONArray array = new JSONArray(result);
					
					// The first array element is read as a string: it is either an error message
					// such as "invalid domain", or anything else, in which case the whole reply is
					// passed to saveData.
					String str = array.getString(0);
					
					// Matches "invalid domain" in any letter case, or exactly "ERROR: invalid
					// domain"; either one finishes the activity with RESULT_OK and "result" set to
					// "error".
					if(str.equalsIgnoreCase("invalid domain") || str.equals("ERROR: invalid domain")){
						intent.putExtra("result", "error");

						setResult(RESULT_OK, intent);
						finish();
					} else {
						saveData(result);
					}
					
					
				} else {
					intent.putExtra("result", "error");

					setResult(RESULT_OK, intent);
					finish();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			
			// Reached after success and after a caught JSONException, so the progress bar is
			// hidden in both cases.
			pro_rank.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.seo_menu_url1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item, handled or not, is reported as consumed by returning true.
		switch (item.getItemId()) {
		case R.id.aboutus:

			MyApplication.getInstance().trackEvent("About Us",
					"Click On About Us", "Visited to About Us");
			Intent aboutusintent = new Intent(this, AboutusActivity.class);
			startActivity(aboutusintent);

			break;

		case R.id.rateit:

			MyApplication.getInstance().trackEvent("Rate Us", "Clicked To Rate",
					"Visited To Rate");
			// The market: URI opens the store listing for this package name.
			Intent rateintent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ APP_PNAME));
			startActivity(rateintent);

			break;
		}
		return true;
	}

	/**
	 * Masks the size bits of screenLayout and compares them with the large size, so both large and
	 * extra-large screens count.
	 */
	public boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onBackPressed() {
		// Calling overridePendingTransition after super.onBackPressed applies the back animations
		// to the finish that super starts.
		super.onBackPressed();
		overridePendingTransition(R.anim.animation_back_leave,
				R.anim.animation_back_enter);
	}

	
}
