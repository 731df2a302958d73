/*
 * Reads every phone row from the device contacts provider and groups the numbers by contact ID
 * into ContactUpload objects held in a map. extractContacts empties the map and runs the query,
 * logging an IllegalArgumentException instead of passing it on. extractPhones walks the cursor,
 * turns each row's phone type into a text label and adds the number to the get-or-create entry for
 * its contact. getContacts then copies the grouped objects into a new list, so it returns
 * something only after an extraction.
 */
package com.dorvania.app.contactsupload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.dorvania.model.ContactUpload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsExtractor {

    private static final String TAG = ContactsExtractor.class.getSimpleName();

    /**
     * Keyed by contact ID so several phone rows for one person merge into a single upload object;
     * 50 is only the initial capacity.
     */
    private Map<Long, ContactUpload> contactsMap = new HashMap<Long, ContactUpload>(50);

    public List<ContactUpload> getContacts() {

        List<ContactUpload> contacts = new ArrayList<ContactUpload>();

        // HashMap values come back in no defined order, so the list does not follow the provider's
        // row order.
        for (ContactUpload contact : contactsMap.values()) {

            contacts.add(contact);
        }

        return contacts;
    }

    public void extractContacts(Context context) {

        // Clearing first stops a second extraction on the same instance from merging into the
        // results of the first.
        contactsMap.clear();

        try {
            extractPhones(context);
        }
        catch (IllegalArgumentException ex) {
            // getColumnIndexOrThrow throws this when a column is missing; the indices are looked
            // up before any row is read, so on that path the map stays empty.
            Log.e(TAG, "Exception extracting contact phones", ex);
        }
    }

    public void extractPhones(Context context) throws IllegalArgumentException {

        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER};

        ContentResolver cr = context.getContentResolver();
        // No selection and no sort order, so every phone row of every contact comes back in the
        // provider's default order; the result may be null, which is checked below.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);

        int contactIdIndex, typeIndex, numbIndex;

        // moveToFirst is false for an empty result, so a device with no phone numbers skips the
        // loop and leaves the map empty.
        if (cur != null && cur.moveToFirst()) {

            contactIdIndex = cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            typeIndex = cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
            numbIndex = cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);

            do {

                long id = cur.getLong(contactIdIndex);
                int type = cur.getInt(typeIndex);
                String phoneNumber = cur.getString(numbIndex);

                String label = getPhoneTypeLabel(type);

                // Example: two rows with contact ID 7, one mobile and one home, land on the same
                // ContactUpload, which then holds both labelled numbers.
                ContactUpload contact = getContact(id);
                contact.addPhoneNumber(label, phoneNumber);

            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Get-or-create: the first row for an ID makes and stores a new ContactUpload, and later rows
     * for that ID get the same object.
     */
    private ContactUpload getContact(long id) {

        ContactUpload contact = contactsMap.get(id);

        if (contact == null) {
            contact = new ContactUpload();
            contactsMap.put(id, contact);
        }

        return contact;
    }

    @SuppressWarnings("unused")
    private String getPhoneTypeLabel(Resources resources, int type) {
        
        CharSequence label = Phone.getTypeLabel(resources, type, "");

        return (label == null ? "" : label.toString().toLowerCase());
    }

    /**
     * Maps the provider's numeric phone type to a fixed lowercase label, with multi-word types
     * hyphenated, so TYPE_WORK_MOBILE gives "work-mobile"; any type not listed keeps the default
     * "phone". TYPE_CUSTOM yields the word "custom", not the user's own label, since that column
     * is not in the projection.
     */
    private String getPhoneTypeLabel(int type) {

        String label = "phone";
        switch (type) {
            case Phone.TYPE_ASSISTANT: {
                label = "assistant";
                break;
            }
            case Phone.TYPE_HOME: {
                label = "home";
                break;
            }
            case Phone.TYPE_MOBILE: {
                label = "mobile";
                break;
            }
            case Phone.TYPE_WORK: {
                label = "work";
                break;
            }
            case Phone.TYPE_WORK_MOBILE: {
                label = "work-mobile";
                break;
            }
            case Phone.TYPE_OTHER: {
                label = "other";
                break;
            }
            case Phone.TYPE_CALLBACK: {
                label = "callback";
                break;
            }
            case Phone.TYPE_CAR: {
                label = "car";
                break;
            }
            case Phone.TYPE_COMPANY_MAIN: {
                label = "company-main";
                break;
            }
            case Phone.TYPE_FAX_HOME: {
                label = "fax-home";
                break;
            }
            case Phone.TYPE_FAX_WORK: {
                label = "fax-work";
                break;
            }
            case Phone.TYPE_OTHER_FAX: {
                label = "other-fax";
                break;
            }
            case Phone.TYPE_ISDN: {
                label = "isdn";
                break;
            }
            case Phone.TYPE_MAIN: {
                label = "main";
                break;
            }
            case Phone.TYPE_MMS: {
                label = "mms";
                break;
            }
            case Phone.TYPE_PAGER: {
                label = "pager";
                break;
            }
            case Phone.TYPE_RADIO: {
                label = "radio";
                break;
            }
            case Phone.TYPE_TELEX: {
                label = "telex";
                break;
            }
            case Phone.TYPE_TTY_TDD: {
                label = "tty-tdd";
                break;
            }

            case Phone.TYPE_WORK_PAGER: {
                label = "work-pager";
                break;
            }
            case Phone.TYPE_CUSTOM: {
                label = "custom";
                break;
            }
        }

        return label;
    }
}
