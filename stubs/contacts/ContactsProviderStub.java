package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which belongs to
 * the host and is missing under Robolectric; the host set-up registers it with
 * Robolectric.setupContentProvider. Written from the calls of ui/contacts/Contacts.java, on
 * Android's SQLite: raw contacts (one contact each) and their data rows, read through a view that
 * adds the contact id and the display name of the contact's name row.
 */
public class ContactsProviderStub extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_type TEXT, account_name TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
				db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
						+ " (SELECT name.data1 FROM data name WHERE name.raw_contact_id = data.raw_contact_id"
						+ " AND name.mimetype = 'vnd.android.cursor.item/name') AS display_name"
						+ " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	private static boolean isRawContacts(Uri uri) {
		return "raw_contacts".equals(uri.getPathSegments().get(0));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(isRawContacts(uri) ? "raw_contacts" : "view_data", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (isRawContacts(uri)) {
			long id = db.insert("raw_contacts", "account_type", values);
			ContentValues contact = new ContentValues();
			contact.put("contact_id", id);
			db.update("raw_contacts", contact, "_id = ?", new String[]{String.valueOf(id)});
			return ContentUris.withAppendedId(uri, id);
		}
		return ContentUris.withAppendedId(uri, db.insert("data", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("data", values, "_id IN (SELECT _id FROM view_data WHERE " + selection + ")", selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete("raw_contacts", selection, selectionArgs);
		db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
