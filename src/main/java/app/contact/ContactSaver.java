/*
 * Writes and removes Contact rows in a Realm for the sync code. saveContacts must run inside a
 * write transaction the caller already opened, while deleteContacts opens, commits or cancels its
 * own and so must not be called while one is open.
 */
package app.contact;

import com.zenrimex.cyvabex.contact.Contact;

import app.util2.StringUtil;

import io.realm.Realm;

import java.util.LinkedList;

/**
 * 联系人管理静态工具类。
 * <p>
 */

public abstract class ContactSaver {

    public static void saveContacts(Realm realm, final LinkedList<Contact> contacts) {
        if (contacts == null || contacts.size() == 0) {
            return;
        }
        for (Contact contact : contacts) {
            try {
                realm.insertOrUpdate(contact);
            } catch (IllegalArgumentException e) {
                // On IllegalArgumentException the name is stripped with
                // StringUtil.stripInvalidChars and the sort key is rebuilt from the stripped name,
                // then the insert is tried once more; if that also fails the contact stays unsaved
                // and the loop moves on.
                final String proposedValue = contact.getName();
                final String cleanValue = StringUtil.stripInvalidChars(proposedValue);

                contact.setName(cleanValue);
                contact.setNameSortKey(StringUtil.toPinyinNoTone(cleanValue));

                try {
                    realm.insertOrUpdate(contact);
                } catch (Exception innerException) {
                }
            }
        }
    }

    public static void deleteContacts(Realm realm, final LinkedList<String> contacts) {
        realm.beginTransaction();
        try {
            // Matches stored contacts whose value is any of the given numbers; any failure cancels
            // the whole transaction, so no partial deletion is committed.
            realm.where(Contact.class).in("value",
                    contacts.toArray(new String[0])).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Throwable e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

}
