/*
 * Checks the login form of OldMainActivity: demo with secret ends authenticated with
 * MessageActivity started, while an empty password is refused at once with its field error and the
 * login button stays enabled.
 */
package ch.torvitro.telepage.ui;

import android.widget.EditText;

import ch.torvitro.telepage.AppTestBase;
import ch.torvitro.telepage.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OldMainActivityTest extends AppTestBase {

	private OldMainActivity login(String userName, String password) {
		OldMainActivity old = Robolectric.buildActivity(OldMainActivity.class).setup().get();
		((EditText) old.findViewById(R.id.userNameEditText)).setText(userName);
		((EditText) old.findViewById(R.id.passwordEditText)).setText(password);
		// Returns right after the click; only the successful case has to wait, for the started
		// activity.
		old.findViewById(R.id.loginButton).performClick();
		return old;
	}

	@Test
	public void aKnownUserReachesMessages() {
		OldMainActivity old = login("demo", "secret");

		assertEquals(MessageActivity.class.getName(), waitForStartedActivity(old));
		assertTrue(app.isAuthenticated());
	}

	@Test
	public void anEmptyPasswordShowsItsError() {
		OldMainActivity old = login("demo", "");

		assertEquals("You need to enter a password", ((EditText) old.findViewById(R.id.passwordEditText)).getError().toString());
		assertTrue(old.findViewById(R.id.loginButton).isEnabled());
	}
}
