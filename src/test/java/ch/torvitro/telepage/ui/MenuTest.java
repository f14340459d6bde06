/*
 * Checks the options menu of the app's activities. It covers which items are visible for the login
 * state and the current screen, which activity each item starts, the history reset, the back item
 * and the about dialog. optionsMenu builds the menu into a new RoboMenu on each call, so a change
 * of the settings shows only in a menu built after it. opens clicks one item and returns the class
 * of the activity it started.
 */
package ch.torvitro.telepage.ui;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ch.torvitro.telepage.AppTestBase;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.context.TelepageSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {

	private static RoboMenu optionsMenu(BaseActivity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	private static String opens(BaseActivity activity, int menuItem) {
		shadowOf(activity).clickMenuItem(menuItem);
		// getNextStartedActivity consumes the intent it returns, so each call sees only the
		// activity started by this click.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void messageAndContactsShowOnlyWhenLoggedInAndEachItemOpensItsScreen() {
		OldMainActivity activity = Robolectric.buildActivity(OldMainActivity.class).setup().get();
		RoboMenu menu = optionsMenu(activity);
		// Logged out, message and contacts are hidden while account is shown.
		assertFalse(menu.findItem(R.id.messageMenuItem).isVisible());
		assertFalse(menu.findItem(R.id.contactsMenuItem).isVisible());
		assertTrue(menu.findItem(R.id.accountMenuItem).isVisible());

		// Setting the auth status alone is enough for a newly built menu to show message and
		// contacts; reset history stays hidden on this screen.
		settings.setAuthStatus(TelepageSettings.AuthStatus.AUTHENTICATED);
		menu = optionsMenu(activity);
		assertTrue(menu.findItem(R.id.messageMenuItem).isVisible());
		assertTrue(menu.findItem(R.id.contactsMenuItem).isVisible());
		assertFalse(menu.findItem(R.id.resetHistoryMenuItem).isVisible());

		assertEquals(AccountActivity.class.getName(), opens(activity, R.id.accountMenuItem));
		assertEquals(MessageActivity.class.getName(), opens(activity, R.id.messageMenuItem));
		assertEquals(ContactActivity.class.getName(), opens(activity, R.id.contactsMenuItem));
		assertEquals(SettingsActivity.class.getName(), opens(activity, R.id.settingsMenuItem));
		// Reset history starts no activity; it still answers the click here, although hidden, with
		// a toast.
		shadowOf(activity).clickMenuItem(R.id.resetHistoryMenuItem);
		assertEquals("Message history cleared", ShadowToast.getTextOfLatestToast());

		// On the message screen the items turn around: message is hidden and reset history is
		// shown.
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
		menu = optionsMenu(message);
		assertFalse(menu.findItem(R.id.messageMenuItem).isVisible());
		assertTrue(menu.findItem(R.id.resetHistoryMenuItem).isVisible());
	}

	@Test
	public void theContactsMenuGoesBack() {
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		// The contacts screen keeps its own contacts item visible, and its back item finishes the
		// activity.
		assertTrue(optionsMenu(contacts).findItem(R.id.contactsMenuItem).isVisible());

		shadowOf(contacts).clickMenuItem(R.id.backMenuItem);
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void aboutShowsVersionModeBuildTypeAndLastActivityAndCloses() {
		OldMainActivity activity = Robolectric.buildActivity(OldMainActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.aboutMenuItem);
		// The about dialog is added by a fragment transaction, which is carried out only once the
		// main looper idles.
		shadowOf(Looper.getMainLooper()).idle();

		DialogFragment about = (DialogFragment) activity.getFragmentManager().findFragmentByTag("about_dialog");
		View view = about.getView();
		assertEquals("Version 1.0", ((TextView) view.findViewById(R.id.aboutAppVersionTextView)).getText().toString());
		assertEquals("Mode prod", ((TextView) view.findViewById(R.id.aboutAppModeTextView)).getText().toString());
		assertEquals("Build type release", ((TextView) view.findViewById(R.id.aboutBuildTypeTextView)).getText().toString());
		// The last activity is expected as a date in year-month-day order and a time to the
		// second.
		assertTrue(((TextView) view.findViewById(R.id.aboutLastActivityTextView)).getText().toString()
				.matches("Last activity \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		view.findViewById(R.id.closeButton).performClick();
		// Close dismisses the dialog fragment; once the looper idles, the manager no longer finds
		// it by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getFragmentManager().findFragmentByTag("about_dialog"));
	}
}
