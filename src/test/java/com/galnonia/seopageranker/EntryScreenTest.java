/*
 * Robolectric tests of SEOEnterURLActivity, built from the package's launch intent. Before each
 * test, the setup checks that this activity is the launcher. The tests cover start-up, the input
 * checks on Get Result, the alert for a domain that never answers, the clear button, the options
 * menu and the back-key rating prompt. Dialog buttons post their work to the main looper, so the
 * tests idle it before asserting.
 */
package com.galnonia.seopageranker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.analytics.MyApplication;
import com.google.firebase.messaging.FirebaseMessaging;

@RunWith(RobolectricTestRunner.class)
public class EntryScreenTest {
	private SEOEnterURLActivity activity;
	private EditText field;
	private Button getResult, clear;

	@Before
	public void startTheLauncherActivity() {
		Context app = RuntimeEnvironment.getApplication();
		// Resolving the launch intent through the package manager checks the manifest's launcher
		// entry, not only the class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SEOEnterURLActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(SEOEnterURLActivity.class, launch).setup().get();
		field = activity.findViewById(R.id.editText1);
		getResult = activity.findViewById(R.id.button1);
		clear = activity.findViewById(R.id.clear);
	}

	@Test
	public void appStartsOnTheEntryScreenAndSubscribesToNews() {
		assertTrue(activity.getApplication() instanceof MyApplication);
		assertTrue(field.isShown() && getResult.isShown());
		assertTrue(FirebaseMessaging.getInstance().topics.contains("news"));
	}

	@Test
	public void blankFieldShowsErrorAndNoNetworkShowsToast() {
		// A field of spaces only counts as blank and gets the enterdomain error.
		field.setText("   ");
		getResult.performClick();
		assertEquals(activity.getString(R.string.enterdomain), field.getError().toString());

		// Removing the active network makes ConnectionDetector report offline, so a valid domain
		// now ends in the nonetwork toast.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		field.setText("example.com");
		getResult.performClick();
		assertEquals(activity.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void domainThatAnswersNothingGivesTheAlert() throws Exception {
		// silentDomain is a loopback port with no listener, so the check fails, the validdomain
		// alert shows and no activity starts.
		field.setText(TestSite.silentDomain());
		getResult.performClick();
		TestSite.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.validdomain), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void clearButtonShowsWhileFieldHasTextAndClearsIt() {
		// The clear button stays hidden until the field holds text, and clearing the field hides
		// it again.
		assertFalse(clear.isShown());
		field.setText("example.com");
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", field.getText().toString());
		assertFalse(clear.isShown());
	}

	@Test
	public void optionsMenuOpensAboutRatesAndExits() {
		shadowOf(activity).clickMenuItem(R.id.aboutus);
		assertEquals(AboutusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.rateit);
		assertEquals("market://details?id=com.galnonia.seopageranker", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.exit);
		// Exit asks for confirmation first, and the finish happens only once the main looper runs
		// the positive button's work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyPromptsToRateOnceThenGoesHome() {
		// With no rating stored, the first back press shows a prompt instead of finishing, and its
		// neutral button sends the user home.
		pressBack();
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		pressBack();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exitapp), shadowOf(prompt).getTitle().toString());
		// The positive button stores rating true in the credentails preferences and opens the
		// store page for the package.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSharedPreferences("credentails", Context.MODE_PRIVATE).getBoolean("rating", false));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=com.galnonia.seopageranker"));

		// reset drops the previous alert, so a null here proves that back, with rating stored,
		// goes home without any prompt.
		ShadowAlertDialog.reset();
		pressBack();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/**
	 * Dispatches a full press, down then up, through the activity's key handling rather than
	 * calling onBackPressed directly.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
