/*
 * Plays the contacts provider during tests. install fills a shared number-to-name map and
 * registers the class under the contacts authority. From then on every contacts query resolves
 * here. Lookup and picker URIs get a row only for known numbers, and any other contacts URI gets
 * one empty row.
 */
package com.studio.callrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** The device's phone book for runs and tests: answers the app's PhoneLookup queries and the contact picker's rows from a map. */
public class PhoneBook extends ContentProvider {
    /**
     * Static and shared by every provider instance, so install has to run before the app queries
     * contacts.
     */
    public static final Map<String, String> NAMES = new HashMap<>();

    public static void install(Map<String, String> contacts) {
        // The map is cleared first so contacts from an earlier test do not carry over.
        NAMES.clear();
        NAMES.putAll(contacts);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // The number is taken from the last path segment, so a lookup for an unknown number gets a
        // null name.
        String name = NAMES.get(uri.getLastPathSegment());
        boolean picked = uri.toString().startsWith(Phone.CONTENT_URI.toString()); // the picker's Phone.CONTENT_URI/number
        if (!picked && !uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            // The row has one null per projected column, so the app reads a details row with every
            // value empty, for example no photo.
            cursor.addRow(new Object[projection.length]); // a contact's details: no thumbnail
        } else if (name != null) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // The name goes in the display-name column, "1" in has-phone-number, and the
                // number in both the lookup-key and number columns. Other projected columns stay
                // null.
                row[i] = column.equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? name
                        : column.equals(ContactsContract.PhoneLookup.HAS_PHONE_NUMBER) ? "1"
                        : column.equals(ContactsContract.PhoneLookup.LOOKUP_KEY) || column.equals(Phone.NUMBER)
                        ? uri.getLastPathSegment() : null;
            }
            cursor.addRow(row);
        }
        // A lookup or picker query for an unknown number returns a cursor with no rows, just as
        // when a number has no contact.
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
