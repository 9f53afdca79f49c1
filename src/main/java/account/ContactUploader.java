package account;

import com.zenrimex.cyvabex.contact.Contact;
import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.http.model.UploadContactBody;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.message.RealmHelper;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public abstract class ContactUploader {
    private static final int UPLOAD_CHUNK_SIZE = 100;

    /**
     * Marks the contacts as uploaded, then always yields true.
     */
    public static ObservableSource<Boolean> uploadContacts(List<Contact> contacts) {
        return Observable.just(contacts)
                .doOnNext(v -> markUploaded(v))
                .compose(NetworkTransformers.backgroundToMainTransformer())
                .map(v -> alwaysTrue(v));
    }

    /**
     * lastList keeps only the list from Observable.just(upload) and drops the version from
     * syncProfileAndUpload.
     */
    public static ObservableSource<Boolean> syncContacts(List<Contact> upload) {
        return syncProfileAndUpload(upload)
                .zipWith(Observable.just(upload),
                        (version, uploaded) -> lastList(version, uploaded))
                .flatMap(v -> uploadContacts(v));
    }

    // Processes the contacts in chunks of UPLOAD_CHUNK_SIZE, one chunk after another.
    public static ObservableSource<Boolean> splitAndUpload(List<Contact> upload) {
        List<List<Contact>> segments = new ArrayList<>();
        // Example: 250 contacts give ranges 0-100, 100-200 and 200-250. An empty list gives no
        // segments.
        for (int i = 0; i < upload.size(); i += UPLOAD_CHUNK_SIZE) {
            // subList returns views backed by upload, so upload must not change size while the
            // segments are in use.
            segments.add(upload.subList(i, Math.min(i + UPLOAD_CHUNK_SIZE, upload.size())));
        }
        return Observable.fromIterable(segments)
                .flatMap(v -> syncContacts(v))
                .takeLast(1)
                .onErrorReturnItem(false);
    }

    public static Observable<List<Contact>> syncProfileAndUpload(List<Contact> upload) {
        return Observable.just(upload)
                .compose(NetworkTransformers.defaultTimeoutTransformer())
                .flatMap(v -> prepareUpload(v))
                .doOnNext(v -> updateProfileIdIfChanged(v))
                .map(v -> v.getSecond());
    }

    private static Boolean alwaysTrue(List<Contact> v) {
        return true;
    }

    private static ObservableSource<tuples.ValuePair> postUploadBody(UploadContactBody body) {
        return ApiClientHelper.Companion.getApi().uploadContact(body);
    }

    private static UploadContactBody toUploadBody(List<Contact> contacts) {
        List<UploadContactBody.ContactListBean> list = new ArrayList<>();
        for (Contact contact : contacts) {
            UploadContactBody.ContactListBean bean = new UploadContactBody.ContactListBean();
            bean.setName(contact.getName());
            bean.setPhone(contact.getValue());
            list.add(bean);
        }
        UploadContactBody body = new UploadContactBody();
        body.setContactList(list);
        return body;
    }

    private static ObservableSource<TripleHolder<Integer, List<Contact>, List<Contact>>> prepareUpload(List<Contact> v) {
        return Observable.just(v)
                .map(v1 -> toUploadBody(v1))
                .flatMap(v1 -> postUploadBody(v1))
                .map(result -> withVersion(result, v))
                .compose(NetworkTransformers.ioToMainTransformer());
    }

    /** The version that the server returned, with the uploaded contacts; its phone-to-uid map is not kept. */
    private static TripleHolder<Integer, List<Contact>, List<Contact>> withVersion(tuples.ValuePair result, List<Contact> contacts) {
        return new TripleHolder<>(((Number) result.getFirst()).intValue(), contacts);
    }

    /**
     * The stored upload-contact version is written only when the returned one differs.
     */
    private static void updateProfileIdIfChanged(TripleHolder<Integer, List<Contact>, List<Contact>> v) {
        if (v.getFirst() != JTProfileManager.getInstance().getUploadContactVersion()) {
            JTProfileManager.getInstance().setUploadContactVersion(v.getFirst());
        }
    }

    public static Observable<Boolean> splitBatches(List<Contact> contacts) {
        return Observable.just(contacts).flatMap(v -> splitAndUpload(v));
    }

    private static List<Contact> lastList(List<Contact> v, List<Contact> upload) {
        return upload;
    }

    private static void markUploaded(List<Contact> contacts) {
        // An empty list returns without opening a Realm.
        if (contacts.size() > 0) {
            try (Realm realm = RealmHelper.getRealm()) {
                String[] values = new String[contacts.size()];
                for (int i = 0; i < values.length; i++) {
                    // This flags the passed objects in memory. The query below flags the stored
                    // rows.
                    contacts.get(i).setUploaded(true);
                    values[i] = contacts.get(i).getValue();
                }
                // Only stored contacts whose value matches and whose isUploaded is still false are
                // changed.
                RealmResults<Contact> uploaded = realm.where(Contact.class).in(
                        "value", values).equalTo("isUploaded", false).findAll();
                realm.beginTransaction();
                try {
                    for (Contact contact : uploaded) {
                        contact.setUploaded(true);
                    }
                    realm.commitTransaction();
                } catch (Throwable e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                }
            }
        }
    }

}
