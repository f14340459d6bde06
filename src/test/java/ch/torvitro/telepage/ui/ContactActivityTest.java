/*
 * Exercises the list and form of ContactActivity against the contacts provider registered in
 * AppTestBase. It covers creating, searching, editing, deleting and choosing contacts, the form's
 * checks, the offer to save a new receiver after a send, and how Contacts reads name parts. All
 * helpers read the field contacts, which open sets, so open must run before any other helper.
 * create presses New, fills the three fields and presses Save. row asks the list's adapter for the
 * view of one position, so the texts and icons checked are the ones the adapter shows at that
 * moment.
 */
package ch.torvitro.telepage.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.std.beans.MapBean;
import ch.torvitro.telepage.AppTestBase;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.ui.contacts.Contacts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactActivityTest extends AppTestBase {

	/**
	 * The activity opened last; every helper below reads its views from it.
	 */
	private ContactActivity contacts;

	private ContactActivity open(Intent intent) {
		contacts = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
		return contacts;
	}

	private EditText field(int id) {
		return contacts.findViewById(id);
	}

	/**
	 * Only sets the texts of the display name, receiver number and legi fields; no button is
	 * pressed.
	 */
	private void fill(String displayName, String number, String legi) {
		field(R.id.displayNameEditText).setText(displayName);
		field(R.id.receiverNumberEditText).setText(number);
		field(R.id.legiEditText).setText(legi);
	}

	private void create(String displayName, String number, String legi) {
		contacts.findViewById(R.id.contactNewButton).performClick();
		fill(displayName, number, legi);
		contacts.findViewById(R.id.contactSaveButton).performClick();
	}

	private ListView list() {
		return contacts.findViewById(R.id.contactListView);
	}

	/** the shown row of a listed contact, with its texts and the choose and edit icons */
	private View row(int position) {
		// A null convertView asks the adapter for a new row rather than a recycled one.
		return list().getAdapter().getView(position, null, list());
	}

	private String rowName(int position) {
		return ((TextView) row(position).findViewById(R.id.contactDisplayNameTextView)).getText().toString();
	}

	@Test
	public void contactsAreListedSearchedEditedAndDeleted() {
		open(null);
		// With no contacts yet, the empty text is shown in place of the list.
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.contactEmptyTextView).getVisibility());

		create("Anna Muster", "0740001", "1234");
		assertEquals("Contact has been saved", ShadowToast.getTextOfLatestToast());
		create("Bruno Beispiel", "0740002", "5678");
		assertEquals(View.VISIBLE, list().getVisibility());
		// Both saves reach the list; row 0 is Anna Muster, whose legi is shown after the LEGI
		// prefix.
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("Anna Muster", rowName(0));
		assertEquals("LEGI : 1234", ((TextView) row(0).findViewById(R.id.contactLegiTextView)).getText().toString());

		// The search anna leaves one row, so the match ignores case against Anna Muster; clearing
		// the search brings both rows back.
		field(R.id.contactSearchEditText).setText("anna");
		assertEquals(1, list().getAdapter().getCount());
		field(R.id.contactSearchEditText).setText("");

		// The edit icon loads the row's contact into the form; Update then changes that contact,
		// so row 0 shows the new name and number.
		row(0).findViewById(R.id.contactEditImageView).performClick();
		assertEquals("Anna Muster", field(R.id.displayNameEditText).getText().toString());
		fill("Anna Meier", "0740003", "4321");
		contacts.findViewById(R.id.contactUpdateButton).performClick();
		assertEquals("Contact has been updated", ShadowToast.getTextOfLatestToast());
		assertEquals("Anna Meier", rowName(0));
		assertEquals("0740003", ((TextView) row(0).findViewById(R.id.contactPhoneNumberTextView)).getText().toString());

		// Deleting the contact in row 1 asks first; only the confirm removes it, which leaves Anna
		// Meier alone in the list.
		row(1).findViewById(R.id.contactEditImageView).performClick();
		contacts.findViewById(R.id.contactDeleteButton).performClick();
		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this contact?", shadowOf(confirmation).getMessage().toString());
		confirm(confirmation);
		assertEquals("Contact has been deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Anna Meier", rowName(0));
	}

	@Test
	public void theFormRefusesEmptyFieldsAndDuplicateNamesAndResets() {
		open(null);
		create("Anna Muster", "0740001", "1234");

		// A second Anna Muster is refused for its name, although its number differs.
		create("Anna Muster", "0740009", "");
		assertEquals("Display name Anna Muster exists already", ShadowToast.getTextOfLatestToast());
		// An empty display name and an empty receiver number each get their own message.
		fill("", "0740009", "");
		contacts.findViewById(R.id.contactSaveButton).performClick();
		assertEquals("The display name cannot be empty", ShadowToast.getTextOfLatestToast());
		fill("Carla", "", "");
		contacts.findViewById(R.id.contactSaveButton).performClick();
		assertEquals("The receiver number cannot be empty", ShadowToast.getTextOfLatestToast());
		// None of the refused saves added a row.
		assertEquals(1, list().getAdapter().getCount());

		contacts.findViewById(R.id.contactResetButton).performClick();
		assertEquals("", field(R.id.displayNameEditText).getText().toString());
		assertEquals("", field(R.id.receiverNumberEditText).getText().toString());
	}

	@Test
	public void choosingAContactSetsReceiverAndLegiAndReturns() {
		open(null);
		create("Anna Muster", "0740001", "1234");

		// The choose icon copies the contact's number and legi into the settings and finishes the
		// activity.
		row(0).findViewById(R.id.contactChooseImageView).performClick();

		assertEquals("0740001", settings.getReceiverNumber());
		assertEquals("1234", settings.getLEGI());
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void afterASendToANewNumberItIsSavedAsContactAndNotAskedAgain() {
		MessageActivity message = logInAndOpenMessages();
		((EditText) message.findViewById(R.id.receiverNumberEditText)).setText("0740001");
		((EditText) message.findViewById(R.id.legiEditText)).setText("1234");
		((EditText) message.findViewById(R.id.messageEditText)).setText("Hello");
		message.findViewById(R.id.sendButton).performClick();
		// The enabled send button marks the end of the send, after which the question whether to
		// save the new number is shown.
		waitFor(() -> gateway.delivered.size() == 1 && message.findViewById(R.id.sendButton).isEnabled());
		assertEquals("Save 0740001 as contact?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		confirm(ShadowAlertDialog.getLatestAlertDialog());
		// Opens ContactActivity with the intent that the confirm made MessageActivity start, so
		// number and legi come filled in from the send.
		open(shadowOf(message).getNextStartedActivity());
		assertEquals("0740001", field(R.id.receiverNumberEditText).getText().toString());
		assertEquals("1234", field(R.id.legiEditText).getText().toString());
		field(R.id.displayNameEditText).setText("Anna Muster");
		contacts.findViewById(R.id.contactSaveButton).performClick();
		assertEquals("Anna Muster", rowName(0));

		// Forgets the recorded dialogs, so the check below sees only dialogs from the second send.
		ShadowAlertDialog.reset();
		((EditText) message.findViewById(R.id.messageEditText)).setText("Hello again");
		message.findViewById(R.id.sendButton).performClick();
		waitFor(() -> gateway.delivered.size() == 2 && message.findViewById(R.id.sendButton).isEnabled());
		// the last dialog is the send's progress, not another question
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void theNamePartsComeFromTheNameRowAlsoWhenThePhoneRowIsFirst() {
		open(null);
		ContentResolver resolver = contacts.getContentResolver();
		// Inserts a raw contact, then its phone row before its name row, so the phone row comes
		// first for this contact.
		long rawContactId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues phone = new ContentValues();
		phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "0740001");
		phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, 0);
		// The label holds the app's marker and the legi, in the form the app's contacts carry.
		phone.put(ContactsContract.CommonDataKinds.Phone.LABEL, "App=Telepage;LEGI=1234");
		resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
		ContentValues name = new ContentValues();
		name.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Anna Muster");
		name.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Anna");
		name.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "Muster");
		resolver.insert(ContactsContract.Data.CONTENT_URI, name);

		// firstName and lastName must come from the given and family names of the name row, not
		// from the phone row before it.
		MapBean contact = new Contacts(contacts).getTelepageContactsList().get(0);
		assertEquals("Anna", contact.getAttribute("firstName"));
		assertEquals("Muster", contact.getAttribute("lastName"));
	}
}
