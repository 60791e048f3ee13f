/*
 * Saves a person as a new phone contact in one batch of content-provider inserts. addToAddressBook
 * builds the list: first the raw contact, then data rows made by data(), which link each row to
 * that raw contact. addPhone adds a phone row only for a non-empty number. The whole batch is
 * applied in one call, and a toast can report the outcome.
 */
package com.evtania.expo.fragments;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evtania.expo.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A speaker's or a contact person's details. Its address-book helper saves such a person as a
 * contact of the phone.
 */
public class SpeakerDetailsFragment extends Fragment {

    /**
     * Writes a new contact (needs WRITE_CONTACTS): the name, the work organisation and post, the
     * photo when there is one, the mobile and work phones when withPhones, the e-mail when
     * withEmail. When showResult, a toast tells whether it was saved.
     */
    public static void addToAddressBook(Activity activity, String fullName, String mobilePhone, String email,
                                        String company, String jobTitle, String phone, Bitmap photo,
                                        boolean withPhones, boolean withEmail, boolean showResult) {
        // Order matters: the raw-contact insert must stay at index 0, because every data row takes
        // its RAW_CONTACT_ID from result 0.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Null account type and name store the contact without any sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // The name row is always added, even for a null or empty name.
        ops.add(data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullName)
                .build());
        // Each number is checked on its own, so a visitor with only a work phone gets exactly one
        // phone row.
        if (withPhones) {
            addPhone(ops, mobilePhone, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            addPhone(ops, phone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        // The e-mail row needs both the flag and a non-empty address.
        if (withEmail && !TextUtils.isEmpty(email)) {
            ops.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }
        // One non-empty value is enough for this row; the other is written as given. For example,
        // company "Acme" with an empty post still gives an organisation row.
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(jobTitle)) {
            ops.add(data(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, jobTitle)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }
        // The bitmap is stored as PNG bytes, and PNG ignores the quality value of 100.
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            ops.add(data(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                    .build());
        }
        boolean saved;
        try {
            // Any failure of the batch, such as a missing WRITE_CONTACTS permission, is caught and
            // only logged, so the caller never sees an exception.
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        // With showResult false the outcome is only visible in the log.
        if (showResult) {
            Toast.makeText(activity, saved ? R.string.contact_saved : R.string.contact_not_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a Data-table insert whose RAW_CONTACT_ID is filled in while the batch runs, from the
     * result of operation 0. The caller adds the kind's values and builds it.
     */
    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    /**
     * A null or empty number adds nothing.
     */
    private static void addPhone(ArrayList<ContentProviderOperation> ops, String number, int type) {
        if (!TextUtils.isEmpty(number)) {
            ops.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                    .build());
        }
    }
}
