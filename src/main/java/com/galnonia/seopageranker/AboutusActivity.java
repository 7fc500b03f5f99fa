/*
 * Shows the about screen with a custom enter transition, and applies one font loaded from assets
 * to all five text views. Only the "more SEO tools" text is clickable: each tap logs an analytics
 * event, then opens the URL held in a string resource through a view intent. Back navigation first
 * finishes through the superclass, then plays a matching reverse transition.
 */
package com.galnonia.seopageranker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.analytics.MyApplication;

public class AboutusActivity extends Activity {
	TextView about, contact, visit, more, moreseotools;
	Typeface typeFace1;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		//Adding animation to view activity
		overridePendingTransition(R.anim.animation_leave,R.anim.animation_enter);
		about = (TextView) findViewById(R.id.about);
		contact = (TextView) findViewById(R.id.contact);
		more = (TextView) findViewById(R.id.more);
		moreseotools = (TextView) findViewById(R.id.moreseotools);
		visit = (TextView) findViewById(R.id.visit);

		// TypeFace for Custom Font
		typeFace1 = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

		about.setTypeface(typeFace1);
		contact.setTypeface(typeFace1);
		more.setTypeface(typeFace1);
		visit.setTypeface(typeFace1);
		moreseotools.setTypeface(typeFace1);

		// One Intent is created here and reused by the click listener. Each tap resets its action
		// and data before starting it, so repeated taps open the same URL.
		intent = new Intent();
		moreseotools.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApplication.getInstance().trackEvent("More SEO Tools","Clicked On URL","Visited Website");
				// The target address comes from the string resource rather than the code, so
				// changing it needs no code edit.
				Uri uri = Uri.parse(getResources().getString(R.string.lxr));
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super.onBackPressed so the reverse animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.animation_back_leave,R.anim.animation_back_enter);
	}

}
