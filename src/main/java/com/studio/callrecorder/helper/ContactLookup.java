/*
 * Resolves a phone number to a contact's display name and photo thumbnail URI through the contacts
 * provider. It returns null when contacts permission is missing, no contact matches, or the lookup
 * throws. A phone-lookup query supplies the lookup key and display name, then a second query by
 * that key fetches the thumbnail. A failure in that second step alone still yields a contact, with
 * an empty thumbnail URI.
 */
package com.studio.callrecorder.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.studio.callrecorder.data.models.ContactInfo;
import com.utils.AppLogger;
import com.utils.PermissionChecker;

public class ContactLookup {

    public static ContactInfo findContact(Context context, String phoneNumber) {
        // Without contacts permission no provider query is attempted, and callers get null just as
        // for an unmatched number.
        if (!PermissionChecker.hasContactsPermission(context))
            return null;

        ContactInfo contactInfo = null;
        try {
            String lookupKey;
            String name;
            String thumbUri;

            ContentResolver resolver = context.getContentResolver();

            String[] projection = new String[]{
                    ContactsContract.PhoneLookup.LOOKUP_KEY,
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup.PHOTO_ID,
                    ContactsContract.PhoneLookup.HAS_PHONE_NUMBER
            };
            // The number is URI-encoded and appended to the phone-lookup filter URI so that the
            // provider does the number matching.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = resolver.query(uri, projection, null, null, null, null);

            if (cursor.moveToFirst()) {
                // Column 0 is LOOKUP_KEY, the first entry of the projection, and it is later used
                // to address the contact for its thumbnail.
                lookupKey = cursor.getString(0);
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                // Starts empty so that a thrown thumbnail query leaves an empty string in the
                // contact.
                thumbUri = "";
                Cursor thumbCursor = null;
                try {
                    Uri selectedContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, Uri.encode(lookupKey));
                    String[] thumbProjection = {ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
                    thumbCursor = context.getContentResolver().query(selectedContactUri, thumbProjection, null, null, null);
                    thumbCursor.moveToFirst();
                    thumbUri = thumbCursor.getString(0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (thumbCursor != null) thumbCursor.close();
                }
                contactInfo = new ContactInfo(name, phoneNumber, thumbUri);
            }
            cursor.close();
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return contactInfo;
    }
}
