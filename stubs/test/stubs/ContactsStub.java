// Stand-in for Android's contacts provider (absent under Robolectric): serves
// ContactsContract.Contacts (_id, display_name) and CommonDataKinds.Phone (contact_id, data1) rows
// from an in-memory SQLite database, honouring the query's selection, and keeps the cursors it hands out.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ContactsStub extends ContentProvider {

    public final List<Cursor> cursors = new ArrayList<Cursor>();
    private SQLiteDatabase db;

    /** Registers the provider under the contacts authority, with the contacts of a file of name,number lines, if any. */
    public static ContactsStub install(String file) throws Exception {
        ContactsStub contacts = Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        if (file != null) {
            for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.split(",", 2);
                if (parts.length == 2) contacts.add(parts[0].trim(), parts[1].trim());
            }
        }
        return contacts;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts (_id integer primary key autoincrement, display_name text)");
        db.execSQL("create table phones (contact_id integer, data1 text)");
        return true;
    }

    public void add(String name, String number) {
        db.execSQL("insert into contacts (display_name) values (?)", new Object[] { name });
        db.execSQL("insert into phones (contact_id, data1) values (last_insert_rowid(), ?)", new Object[] { number });
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.equals(Phone.CONTENT_URI) ? "phones" : "contacts";
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
