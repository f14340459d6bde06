/*
 * Drives the login form of AccountActivity against the gateway started in AppTestBase, which
 * accepts only demo with secret. logIn opens a fresh activity, types both fields and clicks the
 * auth button. Each test then checks what the click stored in the settings, which activity it
 * started and which field errors it set. The auth button is expected to be enabled again after
 * each attempt, whatever its outcome.
 */
package ch.torvitro.telepage.ui;

import android.widget.EditText;

import ch.torvitro.telepage.AppTestBase;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.context.TelepageSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountActivityTest extends AppTestBase {

	/**
	 * Returns straight after the click, before the gateway has answered, so callers wait for the
	 * outcome themselves.
	 */
	private AccountActivity logIn(String userName, String password) {
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		((EditText) account.findViewById(R.id.userNameEditText)).setText(userName);
		((EditText) account.findViewById(R.id.passwordEditText)).setText(password);
		account.findViewById(R.id.authButton).performClick();
		return account;
	}

	@Test
	public void aKnownUserIsStoredAuthenticatedAndOpensMessages() {
		AccountActivity account = logIn("demo", "secret");

		// Waiting for MessageActivity to start also waits for the gateway's answer, so the
		// settings checked below are stored by then.
		assertEquals(MessageActivity.class.getName(), waitForStartedActivity(account));
		assertEquals(TelepageSettings.AuthStatus.AUTHENTICATED, settings.getAuthStatus());
		assertEquals("demo", settings.getUsername());
		assertEquals("secret", settings.getPassword());
		assertEquals("localhost", settings.getHost());
		assertTrue(account.findViewById(R.id.authButton).isEnabled());
	}

	@Test
	public void aWrongPasswordMarksBothFieldsWithTheGatewaysError() {
		AccountActivity account = logIn("demo", "wrong");
		EditText userName = account.findViewById(R.id.userNameEditText);

		// The error is set only after the gateway answers from another thread, so the test polls
		// for it.
		waitFor(() -> userName.getError() != null);
		assertEquals("Authentication Failure", userName.getError().toString());
		assertEquals("Authentication Failure", ((EditText) account.findViewById(R.id.passwordEditText)).getError().toString());
		assertEquals(TelepageSettings.AuthStatus.NOTAUTHENTICATED, settings.getAuthStatus());
		assertTrue(account.findViewById(R.id.authButton).isEnabled());
	}

	@Test
	public void anEmptyUserNameShowsItsErrorAndSendsNothing() {
		AccountActivity account = logIn("", "secret");

		// No wait is needed here: the empty user name is refused at the click itself, before
		// anything is sent.
		assertEquals("You need to enter a user name", ((EditText) account.findViewById(R.id.userNameEditText)).getError().toString());
		assertTrue(account.findViewById(R.id.authButton).isEnabled());
		assertFalse(app.isAuthenticated());
		assertNull(org.robolectric.Shadows.shadowOf(account).getNextStartedActivity());
	}
}
