/*
 * Reads phone contacts from the Android contacts provider and turns rows into ContactInfo objects
 * whose numbers are formatted by PhoneNumbers.formatForDefaultCountry. getContacts lists every
 * phone row using a caller-supplied Context. getContactInfoByNumber looks up one number through
 * JTApp.context, after checking READ_CONTACTS. Query failures are logged and swallowed, so callers
 * get a list or null rather than an exception. formatNumber turns a single number into E164 form
 * without querying the provider.
 */
package app.contact;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.contact.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.system.AppUtils;
import app.util2.LogUtil;
import util.PermissionHelper;

public abstract class ContactManager {

    private static final String TAG = "ContactManager";

    /**
     * getContacts reads columns by index, so this order matters: 0 is the contact id, 1 the
     * display name and 2 the number; reordering the array breaks those reads.
     */
    public static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };


    /**
     * Normalizes first, then parses with a null second argument and formats the result. Returns an
     * empty string, not null, when parsing throws NumberParseException.
     */
    public static String formatNumber(String num) {
        num = PhoneNumbers.normalizeDialable(num);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With a null default region, libphonenumber only accepts numbers in international
            // form, such as one with a leading plus. Any other input throws and ends in the catch.
            return phoneUtil.format(phoneUtil.parse(num, null), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return "";
        }
    }

    /**
     * Builds one entry per phone row, sorted by contact id, so a contact with two numbers appears
     * twice with the same id. Rows whose formatted number is null or fails
     * AppUtils.isValidPhoneNumber are skipped.
     */
    public static List getContacts(Context context) {

        List list = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        try (Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = PhoneNumbers.formatForDefaultCountry(context, cursor.getString(2));
                    if (number == null || !AppUtils.isValidPhoneNumber(number)) {
                        continue;
                    }
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setId(cursor.getLong(0));
                    contactInfo.setName(cursor.getString(1));
                    contactInfo.setNumber(number);
                    list.add(contactInfo);
                }
                // getCount includes the skipped rows, so the logged size can be larger than the
                // returned list.
                LogUtil.d(TAG, "contact size:" + cursor.getCount());
            } else {
                LogUtil.e(TAG, "could not get contact cursor");
            }
        } catch (Throwable throwable) {
            // Entries added before the failure stay in the list that is returned.
            LogUtil.eWithThrowable(TAG, "get contact fail", throwable);
        }

        return list;

    }

    /**
     * Returns null when the permission is missing, nothing matches, or the query fails. Only the
     * first row, the lowest _ID, is used.
     */
    public static ContactInfo getContactInfoByNumber(String number) {
        if (!PermissionHelper.Companion.hasPermission(JTApp.context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }

        ContactInfo info = null;

        // Encoding keeps characters such as '+' or '#' inside a single path segment of the lookup
        // URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        try (Cursor cursor = JTApp.context.getContentResolver().query(uri, projection, null, null, ContactsContract.Contacts._ID)) {
            if (cursor != null && cursor.moveToNext()) {
                info = new ContactInfo();
                info.setId(cursor.getLong(0));
                info.setName(cursor.getString(1));
                // The stored number is the caller's input after formatting, not the number saved
                // on the contact.
                number = PhoneNumbers.formatForDefaultCountry(JTApp.context, number);
                info.setNumber(number);
            }
        } catch (Throwable e) {
            LogUtil.eWithThrowable(TAG, "getContactInfoByNumber fail", e);
        }
        return info;
    }
}
