/*
 * Runs the app end to end as a command-line program. main stores the arguments in a system
 * property and runs the single test under Robolectric. The test reads them back and drives the
 * entry screen against StandInServers on loopback. It then prints what each screen shows. Each
 * failure prints its trace, and the exit status is 0 only if the test passed.
 */
package com.galnonia.seopageranker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandInServers;

/**
 * The start: plays the host and the user. It starts the servers' stand-ins on loopback and points
 * the app at them (ranks from stubs/ranks.txt), opens the launcher activity under Robolectric,
 * types the domain, taps Get Result, fills the details dialog when it shows, and prints what the
 * screens show. Arguments: domain [name email]. The README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// JUnit creates the test instance itself, so the arguments cannot be passed as parameters
		// and travel through a system property, joined by newlines.
		System.setProperty("start.args", String.join("\n", args));
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The two appended newlines and the limit -1 keep trailing empty strings, so args[1] and
		// args[2] exist when only a domain is given; "a.com" becomes ["a.com", "", ""].
		String[] args = (System.getProperty("start.args") + "\n\n").split("\n", -1);
		StandInServers servers = new StandInServers(Paths.get("stubs/ranks.txt"));
		servers.pointAppHere();
		SEOEnterURLActivity entry = Robolectric.buildActivity(SEOEnterURLActivity.class).setup().get();
		System.out.println("Opened: " + entry.getTitle());
		EditText field = entry.findViewById(R.id.editText1);
		field.setText(args[0]);
		entry.findViewById(R.id.button1).performClick();
		// Waits for whichever outcome of Get Result comes first: a field error, a toast, a dialog
		// or a started activity. waitFor fails the test if none appears.
		TestSite.waitFor(() -> field.getError() != null || ShadowToast.getLatestToast() != null
				|| ShadowDialog.getLatestDialog() != null || shadowOf(entry).peekNextStartedActivity() != null);
		Dialog details = ShadowDialog.getLatestDialog();
		// Only a dialog holding editText2 is treated as the details dialog; other dialogs fall
		// through to the prints below.
		if (details != null && details.findViewById(R.id.editText2) != null) {
			System.out.println("Details dialog: name " + args[1] + ", email " + args[2]);
			((EditText) details.findViewById(R.id.editText1)).setText(args[1]);
			EditText email = details.findViewById(R.id.editText2);
			email.setText(args[2]);
			details.findViewById(R.id.button1).performClick();
			print("Email error", email.getError());
		}
		print("Field error", field.getError());
		print("Toast", ShadowToast.getTextOfLatestToast());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		print("Alert", alert == null ? null : shadowOf(alert).getTitle());
		// This consumes the intent that peekNextStartedActivity only looked at during the wait.
		Intent ranks = shadowOf(entry).getNextStartedActivity();
		if (ranks != null) {
			SEORankActivity rank = Robolectric.buildActivity(SEORankActivity.class, ranks).setup().get();
			CustomPieChart pie = rank.findViewById(R.id.googlepageranktxt);
			// The pie shows 180 steps for a full score, so a score of 60 means Math.round(60 *
			// 1.8) = 108 steps. The second wait ends when the pie reaches the score or the screen
			// closes.
			TestSite.waitFor(() -> rank.findViewById(R.id.pro_rank).getVisibility() == View.GONE);
			TestSite.waitFor(() -> rank.isFinishing() || pie.progress == Math.round(rank.sitegrader_score * 1.8));
			print("Rank screen, domain", ((TextView) rank.findViewById(R.id.domainName)).getText());
			print("Alexa rank", ((TextView) rank.findViewById(R.id.alexaranktxt)).getText());
			// A closed rank screen has no score, so its "result" extra is printed instead.
			print("Site grader score", rank.isFinishing() ? "none, the screen closed with result "
					+ shadowOf(rank).getResultIntent().getStringExtra("result") : rank.sitegrader_score);
		}
		print("Portal stand-in recorded", servers.users.isEmpty() ? null : servers.users);
		servers.stop();
	}

	/**
	 * Null values are skipped, so the output lists only the outcomes that happened.
	 */
	private static void print(String what, Object shown) {
		if (shown != null) {
			System.out.println(what + ": " + shown);
		}
	}
}
