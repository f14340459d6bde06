/*
 * Checks that TelepageControlService ends a session older than its timeout: the user is logged out
 * and MainActivity is started again. The test logs in through MainActivity and starts the service
 * with the intent that the app asked for. It then backdates the last activity and keeps
 * interrupting the service's worker thread until a new activity is started.
 */
package ch.torvitro.telepage.services;

import android.content.Intent;

import ch.torvitro.telepage.AppTestBase;
import ch.torvitro.telepage.ui.MainActivity;
import ch.torvitro.telepage.ui.MessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SessionTimeoutTest extends AppTestBase {

	/** the worker sleeps a minute a pass: interrupting its sleeps hurries it on */
	private static void hurry(String threadName) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(threadName)) thread.interrupt();
		}
	}

	@Test
	public void aTimedOutSessionIsLoggedOutAndMainActivityStartsAgain() {
		settings.setUsername("demo");
		settings.setPassword("secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MessageActivity.class.getName(), waitForStartedActivity(main));
		Intent serviceIntent = shadowOf(app).getNextStartedService();

		ServiceController<TelepageControlService> service = Robolectric.buildService(TelepageControlService.class, serviceIntent)
				.create().startCommand(0, 1);
		// With a timeout of 1 and a stamp set 2 * 60 * 1000 ms back, the next check of the worker
		// is expected to find the session expired.
		app.setSessionTimeout(1);
		app.setAttribute("lastActivityTimeStamp", System.currentTimeMillis() - 2 * 60 * 1000L);
		Intent[] started = new Intent[1];
		waitFor(() -> {
			// Interrupted on every poll, since the worker may start a new sleep between two polls.
			hurry("IntentService[TelepageControlService]");
			return (started[0] = shadowOf(main).getNextStartedActivity()) != null;
		});
		service.destroy();
		// Wakes the worker once more after destroy, so it does not sleep on past the test.
		hurry("IntentService[TelepageControlService]");

		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		assertFalse(app.isAuthenticated());
	}
}
