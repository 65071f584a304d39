/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. One in-memory SQLite table holds the data rows with the columns the app reads. It answers
 * query and insert on ContactsContract.Data.CONTENT_URI, and delete on
 * ContactsContract.RawContacts.CONTENT_URI, so a batch of deletes really removes the rows.
 */
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProviderStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, lookup TEXT,"
                + " account_name TEXT, account_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        requireUri(uri, ContactsContract.Data.CONTENT_URI);
        return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        requireUri(uri, ContactsContract.Data.CONTENT_URI);
        // Rows need no raw_contact_id here, unlike the real provider, which requires one on data
        // inserts.
        return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
    }

    /**
     * A raw contact is kept as the rows of its contact here, so the app's selection on contact_id
     * runs as given.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        requireUri(uri, ContactsContract.RawContacts.CONTENT_URI);
        return db.delete("data", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws here, while the real contacts provider updates the matching rows.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Null here, while the real provider returns a MIME type for each URI it serves.
        return null;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    private static void requireUri(Uri uri, Uri expected) {
        if (!expected.equals(uri))
            throw new IllegalArgumentException("Unsupported URI " + uri);
    }
}
