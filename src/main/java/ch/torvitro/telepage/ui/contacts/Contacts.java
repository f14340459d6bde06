/*
 * Reads and writes the device's contacts through the Android ContactsContract provider on behalf
 * of a BaseActivity. Two lazy readers build lists of MapBean rows under a lock on this object: one
 * of all contacts with their numbers and emails, and one of phone rows whose label or number marks
 * them as Telepage entries. saveContact, updateContact and deleteContact change the provider
 * through ContentProviderOperation batches and then set both cached lists to null, so the next
 * read queries again. PhoneLabel parses and writes the "key=value;key=value" label stored on the
 * phone row, and that label is what the Telepage reader and isTelepageSettingsContact look at.
 * deleteContact asks for confirmation in a dialog and does its work later, inside the button
 * handler.
 */
package ch.torvitro.telepage.ui.contacts;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.ContactsContract;

import ch.std.beans.MapBean;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageException;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each reader has its own cache: getTelepageContactsList fills contactsList and getAllContactsList
 * allContactsList. Both are kept until an insert, update or delete sets them back to null.
 */
public class Contacts {
    /**
     * Supplies the ContentResolver, the application context that holds the settings, the dialog
     * context, toasts and refresh.
     */
    private BaseActivity activity;
    /**
     * Null means not read yet or cleared by a write; once filled, it is returned as the same list
     * on each call until a write sets it back to null.
     */
    private List<MapBean> contactsList;
    private List<MapBean> allContactsList;
    /**
     * Set only by the delete confirmation handler, which runs outside deleteContact's own call.
     */
    private TelepageException lastException;

    public Contacts(BaseActivity activity) {
        this.activity = activity;
        contactsList = null;
        allContactsList = null;
        lastException = null;
    }

    /**
     * Runs one query over ContactsContract.Contacts, then two more per contact (phone rows and
     * email rows, both selected by that contact's _ID). The emails are only read when
     * HAS_PHONE_NUMBER is above zero, so a contact without a number gets only contactID and
     * contactName, with no phoneNumberList or emailList attribute. The whole build runs under the
     * lock, so a second caller waits and then gets the filled list.
     */
    public List<MapBean> getAllContactsList() {
        synchronized (this) {
            if (allContactsList == null) {
                // Assigned before it is filled, but no other caller can see it half built because
                // every reader takes the same lock.
                allContactsList = Collections.synchronizedList(new ArrayList<>());

                ContentResolver cr = activity.getContentResolver();
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        null, null, null, null);
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        MapBean mapBean = new MapBean();
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        mapBean.setAttribute("contactID", id);
                        mapBean.setAttribute("contactName", name);
                        // HAS_PHONE_NUMBER is read as a string and parsed, so a value such as "1"
                        // gives 1 and takes this branch, while "0" skips the number and email
                        // queries.
                        if (Integer.parseInt(cur.getString(
                                cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            List<String> phoneNumberList = new ArrayList<>();
                            mapBean.setAttribute("phoneNumberList", phoneNumberList);
                            // The contact id is passed as a bound argument for "= ?" rather than
                            // being joined into the selection text.
                            Cursor pCur = cr.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id}, null);
                            while (pCur.moveToNext()) {
                                String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                phoneNumberList.add(phoneNo);
                            }
                            pCur.close();

                            List<String> emailList = new ArrayList<>();
                            mapBean.setAttribute("emailList", emailList);
                            Cursor emailCur = cr.query(
                                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                    new String[]{id}, null);
                            while (emailCur.moveToNext()) {
                                String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                emailList.add(email);
                            }
                            emailCur.close();
                        }
                        // Every contact row from the outer cursor is added, including contacts
                        // without numbers.
                        allContactsList.add(mapBean);
                    }
                }
                cur.close();
            }
            return allContactsList;
        }
    }

    /**
     * Holds the two keys this code knows in a phone label, "LEGI" and "App"; any other key is
     * ignored.
     */
    public static class PhoneLabel {
        String legi = null;
        String app = null;

        public PhoneLabel() {
            // With null the parse is skipped, so both fields stay null, isTelepage() is false and
            // hasLegi() is false.
            this(null);
        }

        public PhoneLabel(String labels) {
            if (!StringUtil.isEmpty(labels)) {
                // Example: "App=Telepage; LEGI=12345" splits into "App=Telepage" and "
                // LEGI=12345"; each is split on "=" and trimmed, giving app "Telepage" and legi
                // "12345".
                String [] list = labels.split(";");
                for (String element: list) {
                    String [] values = element.split("=");
                    // Parts without exactly one "=" are dropped: "LEGI" gives one value and
                    // "LEGI=a=b" gives three, so neither sets legi.
                    if (values.length == 2) {
                        String label = values[0].trim();
                        String value = values[1].trim();
                        // Keys are matched case-sensitively ("legi=5" is ignored), and a key that
                        // appears twice keeps its last value.
                        if ("LEGI".equals(label))
                            legi = value;
                        if ("App".equals(label))
                            app = value;
                    }
                }
            }
        }

        public boolean isTelepage() {
            // Only the value is compared ignoring case, so "App=TELEPAGE" also counts.
            return "Telepage".equalsIgnoreCase(app);
        }

        public boolean hasLegi() {
            return !StringUtil.isEmpty(legi);
        }

        public String getLegi() {
            return legi;
        }

        public void setLegi(String legi) {
            this.legi = legi;
        }

        @Override
        public String toString() {
            // Always writes App=Telepage whatever app holds, so parsing this string back gives
            // isTelepage() true; a null legi is written as the text "null" and reads back as legi
            // "null".
            return "App=Telepage;LEGI=" + legi;
        }
    }

    /**
     * Checks whether the receiver number and LEGI from the settings match a contact
     * in the Telepage contacts list (phone number plus the LEGI of its label).
     */
    public boolean isTelepageSettingsContact() {
        TelepageApplication tpApp = (TelepageApplication) activity.getApplicationContext();
        TelepageSettings tpSettings = tpApp.getCurrentContext().getTelepageSettings();
        String receiverNumber = tpSettings.getReceiverNumber();
        String legi = tpSettings.getLEGI();
        // Called for its side effect of filling contactsList; the returned list is the same object
        // as the field.
        getTelepageContactsList(); // Just be sure the list has been read
        if (contactsList == null) return false;
        // Example: receiver "0741234567" with LEGI "99" gives "0741234567_99". A list row matches
        // only with the same number string exactly and a label holding LEGI=99; a row without a
        // LEGI gives "0741234567_", which matches only an empty settings LEGI.
        String contactFromSettings = receiverNumber + "_" + legi;
        for (MapBean mapBean: contactsList) {
            String phoneNumber = mapBean.getAttributeAsString("phoneNumber", "");
            PhoneLabel pl = (PhoneLabel) mapBean.getAttribute("phoneLabel");
            String contactFromList = phoneNumber + "_";
            if (pl != null && pl.getLegi() != null)
                contactFromList = contactFromList + pl.getLegi();
            if (contactFromSettings.equals(contactFromList)) return true;
        }
        return false;
    }

    /**
     * Returns phone rows that have a non-empty label and either App=Telepage in that label or a
     * number starting with "074", with the contact's name parts added from a second query per row.
     * Rows come sorted by display name, and a repeated display name plus number pair is kept only
     * once.
     */
    public List<MapBean> getTelepageContactsList() {

        synchronized (this) {
            if (contactsList == null) {
                contactsList = Collections.synchronizedList(new ArrayList<>());

                // "data1" is the Data column that holds the number for phone rows; the selection
                // keeps phone rows whose number contains "074" anywhere, and the Java checks below
                // narrow this further.
                Cursor cursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {
                                ContactsContract.CommonDataKinds.Phone._ID,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                "data1",
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                ContactsContract.Data.RAW_CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.LABEL
                        },
                        "mimetype='vnd.android.cursor.item/phone_v2'" + " AND " +
                                "data1 LIKE '%074%'"
                        , null,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                // Used as a set of keys already added; the key is stored as its own value.
                MapBean contactsFound = new MapBean();

                String[] columnNames = cursor.getColumnNames();
                int idIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                // The indexes after the first two come from the projection order: position 2 is
                // data1, 3 CONTACT_ID, 4 RAW_CONTACT_ID, 5 TYPE and 6 LABEL, so reordering the
                // projection moves these lookups.
                int dataIdx = cursor.getColumnIndex(columnNames[2]);
                int contactIDIdx = cursor.getColumnIndex(columnNames[3]);
                int rawContactIDIdx = cursor.getColumnIndex(columnNames[4]);
                int typeIdx = cursor.getColumnIndex(columnNames[5]);
                int labelIdx = cursor.getColumnIndex(columnNames[6]);

                while (cursor.moveToNext())
                {
                    String displayName = cursor.getString(nameIdx); // Contacts Display Name
                    String phoneNumber = cursor.getString(dataIdx); // Contacts Number data
                    int idPhone = cursor.getInt(idIdx); // Contact Phone unique ID
                    int contactID = cursor.getInt(contactIDIdx); // Contact unique ID
                    int rawContactID = cursor.getInt(rawContactIDIdx); // Raw contact ID
                    // TYPE is read as a string, so phoneType holds e.g. "0" for a custom type
                    // rather than an int.
                    String phoneType = cursor.getString(typeIdx); // Contacts Number type
                    String phoneLabelString = cursor.getString(labelIdx); // Contacts Number label

                    MapBean contact = new MapBean();
                    contact.setAttribute("id", idPhone);
                    contact.setAttribute("contactID", contactID);
                    contact.setAttribute("contactRawID", rawContactID);
                    contact.setAttribute("displayName", displayName);
                    contact.setAttribute("phoneNumber", phoneNumber);
                    contact.setAttribute("phoneType", phoneType);
                    contact.setAttribute("phoneLabelString", phoneLabelString);

                    // Rows without a label are never added, even when their number starts with
                    // "074".
                    if (!StringUtil.isEmpty(phoneLabelString)) {
                        PhoneLabel phoneLabel = new PhoneLabel(phoneLabelString);
                        contact.setAttribute("phoneLabel", phoneLabel);
                        // Example: "0791074000" contains "074" and passes the query, but it does
                        // not start with it, so it is kept only when the label has App=Telepage.
                        if (phoneLabel.isTelepage() || phoneNumber.startsWith("074")) {
                            // Reads every data row of the contact and keeps the name parts from
                            // the first structured-name row where any of the three name columns is
                            // non-null; other rows hold other data in those columns. If none
                            // matches, all three stay empty strings; a matching row can still
                            // leave single parts null.
                            Cursor cur = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                    ContactsContract.Data.CONTACT_ID + "  = " + contactID, null, null);
                            String firstName = "";
                            String lastName = "";
                            String middleName = "";

                            // The name columns are looked up on each row; on rows of other
                            // mimetypes the same data columns hold other data, which is why the
                            // mimetype check is needed.
                            while (cur.moveToNext()) {
                                int familyNameIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                                int givenNameIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                                int middleNameIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);

                                String family = cur.getString(familyNameIdx);
                                String first = cur.getString(givenNameIdx);
                                String middle = cur.getString(middleNameIdx);
                                String mimetype = cur.getString(cur.getColumnIndex(ContactsContract.Data.MIMETYPE));
                                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)
                                        && (family != null || first != null || middle != null)) {
                                    firstName = first;
                                    lastName = family;
                                    middleName = middle;
                                    break;
                                }
                            }
                            cur.close();
                            contact.setAttribute("firstName", firstName);
                            contact.setAttribute("lastName", lastName);
                            contact.setAttribute("middleName", middleName);

                            // The name query above has already run for a duplicate before it is
                            // dropped here; with two rows "A B"/"0741112233" only the first in
                            // cursor order is added.
                            String key = displayName + "_" + phoneNumber;
                            if (!contactsFound.hasAttribute(key)) {
                                contactsFound.setAttribute(key, key);
                                contactsList.add(contact);
                            }
                        }
                    }
                }
                cursor.close();
            }
            return contactsList;
        }
    }

    /**
     * Checks the name and number, then inserts a new raw contact with a name row and a custom-type
     * phone row in one batch; the contact's "phoneLabel" attribute supplies the label text.
     */
    public void saveContact(MapBean contact) throws TelepageException{
        if (contact == null) throw new TelepageException("Null mapBean");
        String displayName = contact.getAttributeAsString("displayName", "");
        if (StringUtil.isEmpty(displayName))
            throw new TelepageException("Display Name cannot be empty");

        String phoneNumber = contact.getAttributeAsString("phoneNumber", "");
        if (StringUtil.isEmpty(phoneNumber))
            throw new TelepageException("Phone Number cannot be empty");

        PhoneLabel phoneLabel = (PhoneLabel) contact.getAttribute("phoneLabel");

        ArrayList<ContentProviderOperation> ops =
                new ArrayList<>();

        // Taken while the list is still empty, so it is 0, the index of the raw-contact insert
        // added next; the two data inserts refer back to that operation's result, so that insert
        // must stay first.
        int rawContactID = ops.size();

        // Adding insert operation to operations list
        // to insert a new raw contact in the table ContactsContract.RawContacts

        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Only the display name is written; this code sets no given, family or middle name here.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        displayName).build());

        // Adding insert operation to operations list
        // to insert Telepage Phone Number in the table ContactsContract.CommonDataKinds.Phone

        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, phoneLabel.toString())
                .build());

        // Executing all the insert operations
        try {
            // The caches are cleared only when the batch returns; on an exception they keep their
            // earlier content.
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            contactsList = null;  // Forcing reload at the next step
            allContactsList = null;

        } catch (Exception e) {
            // Any exception from the batch is wrapped with its toString() text, so its type and
            // message stay readable.
            throw new TelepageException(e.toString());
        }
    }

    /**
     * Rewrites the name rows and the custom-type phone rows of one contact, selected by the
     * "contactID" attribute; the display name is also split into given, middle and family name.
     */
    public void updateContact(MapBean contact) throws TelepageException {
        if (contact == null) throw new TelepageException("Null mapBean");
        String id = contact.getAttributeAsString("id", "");
        if (StringUtil.isEmpty(id)) throw new TelepageException("No ID");

        String contactID = contact.getAttributeAsString("contactID", "");
        if (StringUtil.isEmpty(contactID)) throw new TelepageException("No Contact ID");

        String displayName = contact.getAttributeAsString("displayName", "");
        if (StringUtil.isEmpty(displayName))
            throw new TelepageException("Display Name cannot be empty");
        // Splits on single spaces, so "A  B" gives "A", "" and "B": first "A", middle "" and last
        // "B".
        String [] namesList = displayName.split(" ");
        String lastName = "";
        String firstName = "";
        String middleName = "";
        // Example: "A" gives only a last name; "A B" gives first "A" and last "B".
        if (namesList.length == 1)
            lastName = namesList[0];
        if (namesList.length == 2) {
            firstName = namesList[0];
            lastName = namesList[1];
        }
        if (namesList.length == 3) {
            firstName = namesList[0];
            middleName = namesList[1];
            lastName = namesList[2];
        }
        // Also covers exactly three words, repeating the block above with the same result; "A B C
        // D" joins all but the last two into first "A B", with middle "C" and last "D".
        if (namesList.length >= 3) {
            firstName = "";
            for (int i = 0; i < namesList.length - 2; i++) {
                if (i > 0)
                    firstName += " ";
                firstName += namesList[i];
            }
            middleName = namesList[namesList.length - 2];
            lastName = namesList[namesList.length - 1];
        }

        String phoneNumber = contact.getAttributeAsString("phoneNumber", "");
        if (StringUtil.isEmpty(phoneNumber))
            throw new TelepageException("Phone Number cannot be empty");

        PhoneLabel phoneLabel = (PhoneLabel) contact.getAttribute("phoneLabel");

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder op;
        op = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        // Updates every structured-name row of the contact, whichever raw contact it belongs to.
        op.withSelection(
                ContactsContract.Data.CONTACT_ID + "=? AND " +
                        ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(contactID), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        op.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
        op.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
        op.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
        op.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName);
        ops.add(op.build());


        op = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        // Only phone rows with TYPE_CUSTOM are changed, which matches how saveContact writes its
        // phone row; numbers of other types on the same contact stay as they are.
        op.withSelection(
                ContactsContract.Data.CONTACT_ID + "=? AND " +
                        ContactsContract.Data.MIMETYPE + "=? AND " +
                        ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                new String[]{String.valueOf(contactID), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)});
        op.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        op.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, phoneLabel.toString());
        ops.add(op.build());

        // Executing all the update operations
        try {
            // Both updates go in one batch; the caches are cleared only if it returns without an
            // exception.
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            contactsList = null;  // Forcing reload at the next step
            allContactsList = null;
        } catch (Exception e) {
            throw new TelepageException(e.toString());
        }
    }

    /**
     * Only checks the input and shows a Yes/No dialog; the deletion itself runs later in the Yes
     * handler on the UI thread.
     */
    public void deleteContact(MapBean contact) throws TelepageException {
        if (contact == null) throw new TelepageException("Null mapBean");

        String contactID = contact.getAttributeAsString("contactID", "");
        if (StringUtil.isEmpty(contactID)) throw new TelepageException("No Contact ID");

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Delete This Contact!");
        dialog.setMessage("Are you sure you want to delete this contact?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

                    // Deleting from RawContacts by CONTACT_ID removes every raw contact joined
                    // under that contact, not only the one that holds the shown phone row.
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI);

                    String selection = ContactsContract.RawContacts.CONTACT_ID + " = ?";
                    builder.withSelection(selection, new String[]{contactID});

                    operationList.add(builder.build());

                    ContentResolver resolver = activity.getContentResolver();
                    resolver.applyBatch(ContactsContract.AUTHORITY, operationList);

                    // Cleared before activity.refresh(), so a refresh that reads through this
                    // object queries the provider again.
                    contactsList = null;
                    allContactsList = null;
                    // The success toast and refresh run only after applyBatch has returned without
                    // an exception.
                    activity.showToast("Contact has been deleted");
                    activity.refresh();
                } catch (Exception e) {
                    // This handler runs after deleteContact has returned, so a failure is recorded
                    // in lastException and shown to the user.
                    lastException = new TelepageException(e.toString());
                    activity.showToast("Contact delete did fail");
                }

                dialog.dismiss();
            }
        });

        // Choosing No only closes the dialog, so nothing is deleted and the caches stay as they
        // are.
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // show() returns at once without waiting for a button to be pressed.
        AlertDialog alert = dialog.create();
        lastException = null;
        alert.show();
        if (lastException != null)
            throw lastException;
    }
}
