/*
 * Checks what MainActivity does at launch, depending on whether credentials are stored in the
 * shared settings. With none, it hands over to AccountActivity, whose gateway host field starts as
 * "localhost". With a stored username and password, it starts TelepageControlService, opens
 * MessageActivity and leaves the app authenticated.
 */
package ch.torvitro.telepage.ui;

import android.content.Intent;
import android.widget.EditText;

import ch.torvitro.telepage.AppTestBase;
import ch.torvitro.telepage.services.TelepageControlService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	@Test
	public void withoutCredentialsTheAccountScreenOpensWithItsFields() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());

		// AccountActivity is built from the intent MainActivity started, so it runs with whatever
		// that intent carries.
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class, next).setup().get();
		assertEquals("localhost", ((EditText) account.findViewById(ch.torvitro.telepage.R.id.gatewayHostEditText)).getText().toString());
		assertNotNull(account.findViewById(ch.torvitro.telepage.R.id.userNameEditText));
		assertNotNull(account.findViewById(ch.torvitro.telepage.R.id.passwordEditText));
	}

	@Test
	public void withStoredCredentialsItLogsInOpensMessagesAndStartsTheService() throws Exception {
		settings.setUsername("demo");
		settings.setPassword("secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The service start is read from the application's shadow, not the activity's.
		assertEquals(TelepageControlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(MessageActivity.class.getName(), waitForStartedActivity(main));
		assertEquals(true, app.isAuthenticated());
	}
}
