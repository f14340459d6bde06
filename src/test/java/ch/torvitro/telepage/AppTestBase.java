package ch.torvitro.telepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.ui.MessageActivity;
import contacts.ContactsProviderStub;
import gateway.UcpGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host set-up of the app's tests: Robolectric creates TelepageApplication from the manifest,
 * the contacts-provider stand-in is registered and the app's settings point at a gateway stand-in
 * on a free localhost port, which knows the user demo with the password secret.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected UcpGateway gateway;
	protected TelepageApplication app;
	protected TelepageSettings settings;

	@Before
	public void setUpHost() throws Exception {
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		gateway = new UcpGateway(0, Map.of("demo", "secret")).start();
		app = (TelepageApplication) RuntimeEnvironment.getApplication();
		settings = app.getCurrentContext().getTelepageSettings();
		settings.setHost("localhost");
		settings.setPort(gateway.getPort());
	}

	@After
	public void tearDownHost() throws Exception {
		gateway.close();
	}

	/**
	 * Runs the main looper until the condition holds, for 10 s at most: the app's tasks answer
	 * from their own threads. It parks, since Robolectric turns Thread.sleep into clock time.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		boolean holds = condition.getAsBoolean();
		for (int i = 0; i < 1000 && !holds; i++) {
			LockSupport.parkNanos(10_000_000L);
			shadowOf(Looper.getMainLooper()).idle();
			holds = condition.getAsBoolean();
		}
		assertTrue("waited 10 s in vain", holds);
	}

	/** logs the stored user demo in and opens the message screen */
	protected MessageActivity logInAndOpenMessages() {
		settings.setUsername("demo");
		settings.setPassword("secret");
		app.authenticate("demo", "secret", result -> { });
		waitFor(app::isAuthenticated);
		return Robolectric.buildActivity(MessageActivity.class).setup().get();
	}

	/** answers the dialog with its positive button, whose click the main looper carries out */
	protected static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the class of the next activity that the activity started, after waiting for one */
	protected static String waitForStartedActivity(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0].getComponent().getClassName();
	}
}
