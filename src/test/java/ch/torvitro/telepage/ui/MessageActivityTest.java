/*
 * Drives MessageActivity after a real login against the gateway from AppTestBase. It covers
 * sending in alphanumeric and numeric mode, the question before a repeated text, field checks,
 * input filters, the contacts button and the message history. send fills receiver, legi and text
 * and clicks without waiting. sendAndWait also waits until the gateway has one more delivery and
 * the send button is enabled again, then dismisses the latest dialog so the next send starts
 * without one. gateway.delivered holds one string per delivery, in order.
 */
package ch.torvitro.telepage.ui;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.std.app.AppContext;
import ch.std.beans.MapBean;
import ch.torvitro.telepage.AppTestBase;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.ui.adapter.MessageHistoryArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageActivityTest extends AppTestBase {

	private MessageActivity activity;

	@Before
	public void openMessages() {
		// JUnit runs setUpHost of the superclass before this, so the gateway and settings are
		// ready when the login starts.
		activity = logInAndOpenMessages();
	}

	private EditText field(int id) {
		return activity.findViewById(id);
	}

	private void send(String number, String legi, String text) {
		field(R.id.receiverNumberEditText).setText(number);
		field(R.id.legiEditText).setText(legi);
		field(R.id.messageEditText).setText(text);
		activity.findViewById(R.id.sendButton).performClick();
	}

	private void sendAndWait(String number, String legi, String text) {
		// The count before the send, so the wait holds whatever this test has already sent.
		int delivered = gateway.delivered.size();
		send(number, legi, text);
		waitFor(() -> gateway.delivered.size() > delivered && activity.findViewById(R.id.sendButton).isEnabled());
		dismissLatestDialog();
	}

	/**
	 * Tolerates the case of no dialog having been shown.
	 */
	private static void dismissLatestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) dialog.dismiss();
	}

	@Test
	public void sendsAlphanumericAndNumericTextAsTyped() {
		sendAndWait("0740001", "1234", "Hello world");
		// The delivery record joins receiver and legi with a comma before the text.
		assertEquals("delivered to 0740001,1234: Hello world", gateway.delivered.get(0));
		assertEquals("Message successfully sent", ShadowToast.getTextOfLatestToast());

		sendAndWait("0740001", "1234", "@home $5 {ok}");
		assertEquals("delivered to 0740001,1234: @home $5 {ok}", gateway.delivered.get(1));

		// In numeric mode the legi is left empty, and the record shows only the receiver.
		activity.findViewById(R.id.toggleNumeric).performClick();
		assertTrue(settings.isNumeric());
		sendAndWait("0740001", "", "12 -U");
		assertEquals("delivered to 0740001: 12 -U", gateway.delivered.get(2));
	}

	@Test
	public void theSameTextAgainAsksBeforeItIsSent() {
		sendAndWait("0740001", "1234", "Hello world");
		// The same text again is not sent at once; cancelling the question sends nothing and
		// enables the button again.
		send("0740001", "1234", "Hello world");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.sendButton).isEnabled());
		send("0740001", "1234", "Hello world");

		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Send this message again?", shadowOf(confirmation).getMessage().toString());
		confirm(confirmation);
		// Only the confirmed second question sends the text, which brings the count to 2.
		waitFor(() -> gateway.delivered.size() == 2);
	}

	@Test
	public void anEmptyTextOrAShortLegiShowsItsErrorAndSendsNothing() {
		// Both refusals happen at the click without a wait, and neither send reaches the gateway.
		send("0740001", "1234", "");
		assertEquals("You need to enter a message", field(R.id.messageEditText).getError().toString());

		send("0740001", "123", "Hello");
		assertEquals("not a 4 digit number", field(R.id.legiEditText).getError().toString());
		assertTrue(gateway.delivered.isEmpty());
	}

	@Test
	public void inputFiltersKeepDigitsFourDigitLegiNumericCharactersAnd160Characters() {
		// The number field drops the whole text 07a rather than just its letter, and the legi
		// field refuses a fifth digit.
		field(R.id.receiverNumberEditText).setText("07a");
		assertEquals("", field(R.id.receiverNumberEditText).getText().toString());
		field(R.id.legiEditText).setText("1234");
		field(R.id.legiEditText).append("5");
		assertEquals("1234", field(R.id.legiEditText).getText().toString());


		EditText message = field(R.id.messageEditText);
		TextView counter = activity.findViewById(R.id.messageMaxLengthTextView);
		// The counter shows 160 minus the length: 10 characters leave 150, inserting ab makes 12
		// and 148, and deleting four makes 8 and 152.
		message.setText("0123456789");
		assertEquals("(150 characters left)", counter.getText().toString());
		message.getText().insert(5, "ab");
		assertEquals("(148 characters left)", counter.getText().toString());
		message.getText().delete(0, 4);
		assertEquals("(152 characters left)", counter.getText().toString());
		// Inserting 153 characters into 8 would make 161, over the limit of 160, so the whole
		// insert is refused and the length stays 8.
		message.getText().insert(0, new String(new char[153]).replace('\0', 'x'));
		assertEquals(8, message.getText().length());
		// At 160 characters a further one is refused, while deleting still works.
		message.setText(new String(new char[160]).replace('\0', 'x'));
		message.append("y");
		assertEquals(160, message.getText().length());
		message.getText().delete(159, 160);
		assertEquals(159, message.getText().length());

		// In numeric mode 12a is refused outright, while digits, space, minus, U and brackets
		// pass.
		activity.findViewById(R.id.toggleNumeric).performClick();
		message.setText("12a");
		assertEquals("", message.getText().toString());
		message.setText("12 -U[]");
		assertEquals("12 -U[]", message.getText().toString());
	}

	@Test
	public void contactOpensTheContacts() {
		activity.findViewById(R.id.contactButton).performClick();
		assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historyListsMessagesNewestFirstUntilItIsReset() {
		ListView history = activity.findViewById(R.id.messageHistoryListView);
		MessageHistoryArrayAdapter adapter = (MessageHistoryArrayAdapter) history.getAdapter();
		// Handing the adapter its own list back refreshes it; before any send it holds a single
		// row.
		adapter.setMapBeans(adapter.getMapBeanList());
		assertEquals(1, adapter.getCount());

		sendAndWait("0740001", "1234", "first");
		sendAndWait("0740001", "1234", "second");

		// The adapter lists newest first, so second is at 0 and first at 1; a stored entry carries
		// a date such as a day, a dot, a month and a year, and a time to the second.
		List<MapBean> messages = app.getCurrentContext().getMessageHistory().getMessageHistoryList();
		assertEquals("second", ((MapBean) history.getAdapter().getItem(0)).getAttributeAsString("message", ""));
		assertEquals("first", ((MapBean) history.getAdapter().getItem(1)).getAttributeAsString("message", ""));
		assertTrue(messages.get(0).getAttributeAsString("date", "").matches("\\d+\\. \\S+ \\d{4}"));
		assertTrue(messages.get(0).getAttributeAsString("time", "").matches("\\d\\d:\\d\\d:\\d\\d"));

		shadowOf(activity).clickMenuItem(R.id.resetHistoryMenuItem);
		// After the reset the list holds only the placeholder row whose message is the
		// empty_history string.
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(activity.getString(R.string.empty_history),
				((MapBean) history.getAdapter().getItem(0)).getAttributeAsString("message", ""));

		// after a restart the stored history is cleared before anything has loaded it
		sendAndWait("0740001", "1234", "third");
		// Dropping the context makes the next getCurrentContext call give a history that nothing
		// has loaded yet; clear runs on that one, and a further fresh context reads back a single
		// entry with status empty.
		AppContext.setContext(null);
		app.getCurrentContext().getMessageHistory().clear();
		AppContext.setContext(null);
		assertEquals("empty", app.getCurrentContext().getMessageHistory().getMessageHistoryList().get(0).getAttributeAsString("status", ""));
	}
}
