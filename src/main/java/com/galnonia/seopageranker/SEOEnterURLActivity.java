/*
 * Takes a domain from the user, validates it off the UI thread and opens SEORankActivity with it.
 * The find-rank button trims the input, checks connectivity, then runs
 * CheckingURLAndFetchingRanks. On success that task calls sendDomain. Until the "sending"
 * preference is stored, sendDomain shows a name and email dialog first. Submitting that dialog
 * saves the details, sends them, and continues to the rank screen. The back key shows a rating
 * prompt until "rating" is stored. A launch carrying a "NotificationActivity" extra forwards its
 * value to NotificationActivity.
 */
package com.galnonia.seopageranker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import com.analytics.MyApplication;
import com.google.firebase.messaging.FirebaseMessaging;

public class SEOEnterURLActivity extends Activity {
	private EditText domainEditText;
	private Button getResult,clear;
	/**
	 * Set by the find-rank click, then read by the background task and by both paths into
	 * SEORankActivity.
	 */
	String domain;
	private static final String APP_PNAME  = "com.galnonia.seopageranker";
	Typeface typeFace1, typeFace2;
	SharedPreferences spreference,spre;
	SharedPreferences.Editor editor,edit;
	ProgressBar pro_enterUrl;
	Intent intent;
	/**
	 * validateURL holds the last validation result, or null when validation threw.
	 */
	String mailId = null, userName = null,validateURL;
	SEOUtility utility;
	/**
	 * sendValues mirrors the stored "sending" flag and rateValues mirrors "rating". Both are
	 * re-read after their flag is written.
	 */
	Boolean isInternetPresent = false, sendValues = false, rateValues = false;
	ConnectionDetector cd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seo_enter_url);
		domainEditText = (EditText) findViewById(R.id.editText1);
		getResult = (Button) findViewById(R.id.button1);
		clear= (Button)findViewById(R.id.clear);
		pro_enterUrl = (ProgressBar) findViewById(R.id.pro_enterUrl);
		pro_enterUrl.setVisibility(View.GONE);
		// permitAll stops StrictMode from flagging disk or network work on the main thread.
		StrictMode.ThreadPolicy httpPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(httpPolicy);

		typeFace1 = Typeface.createFromAsset(getAssets(), "Synthview - Novecento sans wide Bold.otf");

		// TypeFace for Custom Font
		typeFace2 = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		domainEditText.setTypeface(typeFace2);
		cd = new ConnectionDetector(getApplicationContext());
		intent = new Intent();
		utility = new SEOUtility();
		
		spreference = getSharedPreferences("credentails",
				MODE_PRIVATE);
		editor = spreference.edit();
		sendValues = spreference.getBoolean("sending", false);
		
		// This opens the same "credentails" file as spreference, so editor and edit write to one
		// store.
		spre = getSharedPreferences("credentails",
				MODE_PRIVATE);
		edit = spre.edit();
		rateValues = spre.getBoolean("rating", false);
		
		// Each extra is read as a string, and only the key "NotificationActivity" triggers the
		// forward. finish() only marks the activity to close, so the setup below still runs.
		if (getIntent().getExtras() != null) {
	        for (String key: getIntent().getExtras().keySet())
		        {
		        String value = getIntent().getExtras().getString(key);
			        if(key.equals("NotificationActivity")){
						Intent intent = new Intent(SEOEnterURLActivity.this,NotificationActivity.class);
						intent.putExtra("value", value);
						startActivity(intent);
						finish();
			        }
			    }
			  }
		// The app subscribes to the "news" topic on every creation of this screen.
		subscribeToPushService();
		/*	        
		 * Clearing the Data in EditText
		 * */

		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				domainEditText.setText("");
				clear.setVisibility(View.INVISIBLE);
			}
		});

		/* 
		 * Get the result when the GetResult(Button) clicked
		 * */

		getResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.getInstance().trackEvent("SEO Page Ranker","Enter URL","Find Rank");
				domain = domainEditText.getText().toString().trim();
				// Input is trimmed first, so "   " becomes empty and shows the enter-domain error.
				if(domain.length()>0 && domain  != null){
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						// A new task is created per click because an AsyncTask instance can
						// execute only once.
						new CheckingURLAndFetchingRanks().execute();
					}else{
						networkStatus();
					}
				}else{
					domainEditText.setError(SEOEnterURLActivity.this.getResources().getString(R.string.enterdomain)); //Pre-Validation
					clear.setVisibility(View.GONE);
				}
			}
		});
		
		/*	        
		 * Visibility of Clear Button when user enters the data in EditText
		 * */

		domainEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button's visibility tracks whether any text remains after each edit.
				if(domainEditText.getText().toString().length()>0){
					clear.setVisibility(View.VISIBLE);
				}else{
					clear.setVisibility(View.GONE);
				}
			}
		});
	}
	private void subscribeToPushService() {
		FirebaseMessaging.getInstance().subscribeToTopic("news");
	}
	public void sendDomain(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(domainEditText.getWindowToken(), 0);
		// sendValues is true once the details dialog has been submitted, on this run or an earlier
		// one. When it is true, the dialog is skipped.
		if(sendValues){
			intent.setClass(SEOEnterURLActivity.this, SEORankActivity.class);
			intent.putExtra("domain", domain);
			startActivity(intent);
		}else{
			createDialog();
		}
	}
	/*
	 * Creating the Options Menu for the Page
	 * And Here we are Initiating Intent for go to the Page
	 * */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.enter_url, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.aboutus:
			intent.setClass(SEOEnterURLActivity.this, AboutusActivity.class);
			startActivity(intent);
			break;
		case R.id.rateit:
			// The market URI is built from APP_PNAME, which matches this file's package name.
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+APP_PNAME)));
			break;
		case R.id.exit:
			createExitDialog();  // For creating the Dialog when Exit option is selected from options menu .
			break;
		}
		return true;
	}

	/*
	 * For creating the alertDialog in options menu
	 */

	public void createExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SEOEnterURLActivity.this);
		builder.setTitle("Are you sure want to exit ?");
		// OK only finishes this activity and does not touch the stored flags.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Here we are closing the application
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create(); 
		alertDialog.show();
	}
	public void createDialog(){

		final Dialog dialog = new Dialog(SEOEnterURLActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog uses the login layout, which holds a name field, an email field and a submit
		// button.
		dialog.setContentView(R.layout.login);
		TextView tname = (TextView) dialog.findViewById(R.id.textView1);
		final EditText nameText = (EditText) dialog.findViewById(R.id.editText1);
		final EditText emailText = (EditText) dialog.findViewById(R.id.editText2);
		Button submit =(Button) dialog.findViewById(R.id.button1);
		tname.setTypeface(typeFace2);
		nameText.setTypeface(typeFace2);
		emailText.setTypeface(typeFace2);
		submit.setTypeface(typeFace2);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				userName = nameText.getText().toString();
				mailId = emailText.getText().toString();
				// Both fields must be non-empty. Nothing is trimmed, so input made only of spaces
				// still passes this check.
				if((userName !=null && userName.length() > 0) && (mailId != null && mailId.length() > 0)){
					Boolean status = Pattern.matches("^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$",mailId);
					if(status){
						// The flag and details are committed synchronously. This lets the re-read
						// below see true, so later searches skip the dialog.
						editor.putBoolean("sending", true);
						editor.putString("emailID", mailId);
						editor.putString("userName", userName);
						editor.commit();
						dialog.dismiss();
						// The details are sent with the tag "SPR".
						new SendUserInfo().sendUserDetails(mailId,userName,"SPR");
						sendValues = spreference.getBoolean("sending", false);
						clear.setVisibility(View.GONE);
						intent.setClass(SEOEnterURLActivity.this, SEORankActivity.class);
						intent.putExtra("domain", domain);
						startActivity(intent);
					}else{
						emailText.setError("Please enter valid email.");
					}
				}else{
					Toast msg = Toast.makeText(SEOEnterURLActivity.this, "Please enter Name & Email.",Toast.LENGTH_LONG);
					// The toast's view is treated as a LinearLayout, and its first child is
					// enlarged as the message text.
					TextView toastText = (TextView) ((LinearLayout) msg.getView()).getChildAt(0);
					toastText.setTextSize(20);
					msg.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
					msg.show();
				}
			}
		});
		dialog.show();
	}
	private void networkStatus() {
		Toast msg = Toast.makeText(SEOEnterURLActivity.this, R.string.nonetwork,Toast.LENGTH_LONG);
		TextView v = (TextView) ((LinearLayout) msg.getView()).getChildAt(0);
		v.setTextSize(20);
		msg.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
		msg.show();
	}
	/**
	 * onPreExecute shows the spinner and blocks touches, and doInBackground calls
	 * getUrlValidation. onPostExecute treats null, "redirected" or "invalid" as a bad domain. Any
	 * other result goes on to sendDomain.
	 */
	private class CheckingURLAndFetchingRanks extends AsyncTask<Void, Integer, String>{
		@Override
		protected void onPreExecute() {
			pro_enterUrl.setVisibility(View.VISIBLE);
			// Touches stay blocked until onPostExecute clears the flag, which stops repeat clicks
			// while validation runs.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		@Override
		protected void onPostExecute(String result) {
			// The null check comes first so the case-insensitive comparisons never run on null.
			if(result==null || result.equalsIgnoreCase("redirected") || result.equalsIgnoreCase("invalid")){
				AlertDialog.Builder builder = new AlertDialog.Builder(SEOEnterURLActivity.this);
				builder.setTitle(R.string.validdomain);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog alertDialog = builder.create(); 
				alertDialog.show();
			}else{
				sendDomain();
			}
			// The spinner and touch flag are reset after both branches, so input comes back
			// whether the error dialog or the next screen follows.
			pro_enterUrl.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				validateURL = utility.getUrlValidation(domain);		
			} catch (Exception e) {
				e.printStackTrace();
				validateURL = null;
			}
			return validateURL;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.animation_back_leave,R.anim.animation_back_enter);
	}
	/**
	 * The back key runs the exit flow and is consumed by returning true, without super, so its
	 * release does not also finish the activity. Other keys return false whatever super returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) super.onKeyDown(keyCode, event);
		switch (keyCode) {  
		case KeyEvent.KEYCODE_BACK:
			exit();    
			return true;  
		}
		return false;  
	}
	public void exit(){
		// After "RATE US" has been chosen once, the back key goes straight to the home screen.
		if(rateValues){
			finishApp();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(SEOEnterURLActivity.this);
			builder.setTitle(R.string.exitapp);
			// The neutral button does not just close the prompt: it also leaves to the home screen
			// through finishApp.
			builder.setNeutralButton("CANCEl", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishApp();
				}
			});
			builder.setPositiveButton("RATE US", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// "rating" is stored before the store page opens, so this prompt is never
					// shown again.
					edit.putBoolean("rating", true);
					edit.commit();
					rateValues = spre.getBoolean("rating", false);
					Intent i = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("https://play.google.com/store/apps/details?id=com.galnonia.seopageranker&hl=en"));
					startActivity(i);
				}
			});
			AlertDialog alertDialog = builder.create(); 
			alertDialog.show();
		}
	}
	private void finishApp(){
		// Starting the home-category main intent sends the user to the launcher, and this activity
		// is not finished.
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
