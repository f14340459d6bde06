/*
 * Checks that TelepageSharedPreference keeps messages in the order they were added and removes
 * them by value.
 */
package ch.torvitro.telepage.ui.preference;

import ch.torvitro.telepage.AppTestBase;
import ch.torvitro.telepage.messages.TelepageMessage;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TelepageSharedPreferenceTest extends AppTestBase {

	@Test
	public void messagesAreAddedListedAndRemoved() {
		TelepageSharedPreference preference = new TelepageSharedPreference();
		TelepageMessage hello = new TelepageMessage("0740001", "1234", "Hello");
		TelepageMessage bye = new TelepageMessage("0740002", "", "Bye");
		// With nothing stored, the list is null rather than empty.
		assertNull(preference.getTelepageMessages(app));

		preference.addMessage(app, hello);
		preference.addMessage(app, bye);
		assertEquals(Arrays.asList(hello, bye), preference.getTelepageMessages(app));

		// The removed message is a new object with hello's fields, so removal depends on
		// TelepageMessage equality, not identity.
		preference.removeTelepageMessage(app, new TelepageMessage("0740001", "1234", "Hello"));
		assertEquals(Arrays.asList(bye), preference.getTelepageMessages(app));
	}
}
