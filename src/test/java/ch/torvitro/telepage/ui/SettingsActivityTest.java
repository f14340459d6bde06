/*
 * Checks that changes to the preferences of SettingsActivity take effect. A new gateway port runs
 * a connection check reported by toast, bad ports and short legis are refused, new credentials log
 * in, the two mode checkboxes exclude each other and the menu navigates. openSettings builds the
 * activity and finds its PreferenceFragment under android.R.id.content. text looks up an
 * EditTextPreference by key, and setting its text is what sets off these checks. waitForToast
 * polls until the latest toast has the given text, since the connection check and the login answer
 * from other threads.
 */
package ch.torvitro.telepage.ui;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import ch.torvitro.telepage.AppTestBase;
import ch.torvitro.telepage.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestBase {

	/**
	 * Kept so that a test can take the activity through pause, stop and back to resumed.
	 */
	private ActivityController<SettingsActivity> controller;
	private SettingsActivity activity;
	private PreferenceFragment fragment;

	@Before
	public void openSettings() {
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		activity = controller.get();
		fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	private EditTextPreference text(String key) {
		return (EditTextPreference) fragment.findPreference(key);
	}

	private void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aGatewayChangeRunsTheConnectionCheck() throws Exception {
		int closedPort;
		// Binds a free port and closes the socket at once, which leaves a port with nothing
		// listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		text("gatewayPort").setText(String.valueOf(closedPort));
		waitForToast("No Connection for host localhost and port " + closedPort);

		// Pointing back at the gateway's own port turns the same check into a success.
		text("gatewayPort").setText(String.valueOf(gateway.getPort()));
		waitForToast("Gateway host and port are accessible");
	}

	@Test
	public void theCheckClosesItsDialogAlsoWhenTheScreenWasLeftAndCameBackTo() {
		// Holds the check's AsyncTask back until runAll, so the screen can be left and resumed
		// while its dialog shows.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		text("gatewayPort").setText("1");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		controller.pause().stop().restart().start().resume();
		// Only now does the check run; its dialog must close even though the activity was
		// restarted in between.
		tasks.runAll();
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void badPortsAndShortLegisAreRefused() {
		text("gatewayPort").setText("abc");
		assertEquals("Invalid gateway port", ShadowToast.getTextOfLatestToast());

		// Typed straight into the edit field, 70000 is filtered out, above the range of TCP ports,
		// while 8080 stays.
		text("gatewayPort").getEditText().setText("70000");
		assertEquals("", text("gatewayPort").getEditText().getText().toString());
		text("gatewayPort").getEditText().setText("8080");
		assertEquals("8080", text("gatewayPort").getEditText().getText().toString());

		// A three-digit legi is refused with a toast.
		text("legi").setText("123");
		assertEquals("not a 4 digit LEGI", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changingUserNameAndPasswordLogsIn() {
		text("userName").setText("demo");
		text("password").setText("secret");

		waitForToast("User name and password authenticated");
		assertTrue(app.isAuthenticated());
	}

	@Test
	public void alphanumericAndNumericStayExclusive() {
		CheckBoxPreference alphanumeric = (CheckBoxPreference) fragment.findPreference("gatewayAlphanumeric");
		CheckBoxPreference numeric = (CheckBoxPreference) fragment.findPreference("gatewayNumeric");

		// Checking one mode unchecks the other, and the alphanumeric setting follows its box.
		numeric.setChecked(true);
		assertFalse(alphanumeric.isChecked());
		assertFalse(settings.isAlphanumeric());

		alphanumeric.setChecked(true);
		assertFalse(numeric.isChecked());
		assertTrue(settings.isAlphanumeric());
	}

	@Test
	public void itsMenuNavigates() {
		shadowOf(activity).clickMenuItem(R.id.accountMenuItem);
		assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.contactsMenuItem);
		assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.messageMenuItem);
		assertEquals(MessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Back starts no activity; it finishes this one.
		shadowOf(activity).clickMenuItem(R.id.backMenuItem);
		assertTrue(activity.isFinishing());
	}
}
