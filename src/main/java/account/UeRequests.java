/*
 * Wraps callback-based MtcUe account calls as RxJava Observables. Each request registers a
 * listener with MtcNotify.addCallback, passes the returned value to the MtcUe call, and removes
 * the listener by cookie when a notification arrives. The listener is also removed right away when
 * the call returns something other than ZOK, which most requests report as ErrorCodeException
 * -102. A matching success event yields true, the tag data or a reason code; most requests map any
 * other event to an error through toError, which reads MtcUeReasonKey from the tag data JSON.
 * Binding, unbinding, password change and username reset also call Mtc_ProfSaveProvision on
 * success.
 */
package account;

import app.errors.ErrorCodeException;

import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.MtcNotify;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public abstract class UeRequests {

    /**
     * Emits true once the bind succeeds; failures come from toError or -102.
     */
    public static Observable<Boolean> bindRelationship(String targetUserId, String targetEmail) {
        return Observable.create(new ApiRequest<String, String>(targetUserId, targetEmail) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                // The listener has to exist before the MtcUe call because the call takes its
                // callback value. Its first step removes its own registration by cookie, before
                // handling the event.
                final long callback = MtcNotify.addCallback((event, cookie, tagData) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcUeBindRelationshipOkNotification".equals(event)) {
                        // Provisioning is saved before onNext, so subscribers run after the save
                        // has been requested.
                        MtcProf.Mtc_ProfSaveProvision();
                        emitter.onNext(true);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toError(tagData));
                    }
                });
                // A non-ZOK return means the call was not accepted, so the listener is removed
                // here instead of in the callback, and the failure is reported as -102.
                if (MtcUe.Mtc_UeBindRelationship2(callback, getFirst(), getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(callback);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Same sequence as bindRelationship; Mtc_UeChangePassword receives the old password first and
     * then the new one.
     */
    public static Observable<Boolean> changePassword(String oldPassword, String newPassword) {
        return Observable.create(new ApiRequest<String, String>(oldPassword, newPassword) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                final long callback = MtcNotify.addCallback((event, cookie, tagData) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcUeChangePasswordOkNotification".equals(event)) {
                        MtcProf.Mtc_ProfSaveProvision();
                        emitter.onNext(true);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toError(tagData));
                    }
                });
                // A rejected call removes the listener and fails with -102, the same as the other
                // requests.
                if (MtcUe.Mtc_UeChangePassword(callback, getFirst(), getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(callback);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    // Creates the account with the given relation plus a random uuid relation.
    public static Observable<Boolean> createAccount(String relationType, String relationId, String password,
                                           Map<String, String> props) {
        // getFirst() holds the relation type, relation id and password; getSecond() holds the
        // optional initial properties.
        return Observable.create(new ApiRequest<TripleHolder<String, String, String>, Map<String, String>>(
                new TripleHolder<>(relationType, relationId, password), props) {
            @Override
            public void subscribe(ObservableEmitter emitter) throws JSONException {
                final long callback = MtcNotify.addCallback((event, cookie, tagData) -> {
                    MtcNotify.removeCallback(cookie);
                    // Unlike binding and password change, success here does not save provisioning.
                    if ("MtcUeCreateOkNotification".equals(event)) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toError(tagData));
                    }
                });
                // Example: type "email" with id "x" gives
                // [{"MtcUeRelationTypeKey":"email","MtcUeRelationIdKey":"x"},{"MtcUeRelationTypeKey":"uuid","MtcUeRelationIdKey":<random
                // UUID>}].
                final JSONArray idList = new JSONArray();
                final JSONObject relation = new JSONObject();
                relation.put("MtcUeRelationTypeKey", getFirst().getFirst());
                relation.put("MtcUeRelationIdKey", getFirst().getSecond());
                idList.put(relation);

                final JSONObject uuid = new JSONObject();
                uuid.put("MtcUeRelationTypeKey", "uuid");
                uuid.put("MtcUeRelationIdKey", UUID.randomUUID().toString());
                idList.put(uuid);
                // Stays null when props is null or empty, so no property list is passed; otherwise
                // each map entry becomes one object with a name key and a value key.
                String initialProperties = null;
                if (getSecond() != null && !getSecond().isEmpty()) {
                    final JSONArray properties = new JSONArray();
                    for (String key : getSecond().keySet()) {
                        final String value = getSecond().get(key);
                        final JSONObject propsItem = new JSONObject();
                        propsItem.put("MtcUeInitialPropertyNameKey", key);
                        propsItem.put("MtcUeInitialPropertyValueKey", value);
                        properties.put(propsItem);
                    }
                    initialProperties = properties.toString();
                }
                // The password passed here is getFirst().getThird().
                if (MtcUe.Mtc_UeCreate2(callback, idList.toString(), getFirst().getThird(), true,
                        initialProperties) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(callback);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Success emits true with no provisioning save; other events go through toError.
     */
    public static Observable<Boolean> fetchPassword(String userid, String email) {
        return Observable.create(new ApiRequest<String, String>(userid, email) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                final long callback = MtcNotify.addCallback((event, cookie, tagData) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcUeFetchPasswordOkNotification".equals(event)) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toError(tagData));
                    }
                });
                if (MtcUe.Mtc_UeFetchPassword2(callback, getFirst(), getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(callback);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * requestAllRelations serves as the subscribe body, so each subscription sends a new request.
     */
    public static Observable<String> getAllRelations() {
        return Observable.create(UeRequests::requestAllRelations);
    }

    /**
     * Success emits the raw tag data string unparsed, leaving parsing to the subscriber.
     */
    public static Observable<String> getProperties(String userID) {
        return Observable.create(new ApiRequest<String, String>(userID) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                final long callback = MtcNotify.addCallback((event, cookie, tagData) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcUeGetPropertiesOkNotification".equals(event)) {
                        emitter.onNext(tagData);
                        emitter.onComplete();
                    } else if (!emitter.isDisposed()) {
                        emitter.onError(toError(tagData));
                    }
                });

                // The only argument is the user id held by getFirst().
                if (MtcUe.Mtc_UeGetProperties(callback, getFirst()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(callback);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /**
     * Unlike the boolean requests, success emits the integer MtcUeReasonKey from the tag data,
     * which optInt turns into 0 when the key is absent.
     */
    public static Observable<Integer> queryAccount(String userid, String avc) {
        return Observable.create(new ApiRequest<String, String>(userid, avc) {

            @Override
            public void subscribe(ObservableEmitter emitter) {
                final long callback = MtcNotify.addCallback((event, cookie, tagData) -> {
                    MtcNotify.removeCallback(cookie);
                    if ("MtcUeQueryAccountOkNotification".equals(event)) {
                        final JSONObject tagDataJson;
                        try {
                            // Success data that is not valid JSON becomes -108 instead of a value.
                            tagDataJson = new JSONObject(tagData);
                        } catch (Throwable e) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new ErrorCodeException(-108));
                            }
                            return;
                        }
                        emitter.onNext(tagDataJson.optInt("MtcUeReasonKey"));
                        emitter.onComplete();
                    } else {
                        // On failure the code is read from MtcUeReasonKey, then from
                        // MtcCliStatusCodeKey, and otherwise stays -103. For example,
                        // {"MtcCliStatusCodeKey":404} gives 404, and unparsable data gives -103.
                        int reason = -103;
                        try {
                            final JSONObject tagDataJson = new JSONObject(tagData);
                            if (tagDataJson.has("MtcUeReasonKey")) {
                                reason = tagDataJson.optInt("MtcUeReasonKey");
                            } else if (tagDataJson.has("MtcCliStatusCodeKey")) {
                                reason = tagDataJson.optInt("MtcCliStatusCodeKey");
                            }
                        } catch (Throwable e) {
                            // ignored
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onError(new ErrorCodeException(reason));
                        }
                    }
                });
                // Sends getFirst() and getSecond() in the order they were given to the
                // constructor.
                if (MtcUe.Mtc_UeQueryAccountX(callback, getFirst(), getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(callback);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }
        });
    }

    /** queryAccount with its id type and id, under the name that the pick-id screen calls. */
    public static Observable<Integer> queryStateCode(String idType, String id) {
        // Arguments are passed in order, so idType arrives as queryAccount's userid and id as its
        // avc.
        return queryAccount(idType, id);
    }

    /** queryAccount under the name that the social bind flow calls. */
    public static Observable<Integer> checkAccountStatus(String idType, String id) {
        // Same argument order as queryStateCode.
        return queryAccount(idType, id);
    }

    /** bindRelationship (binds the account of that id type to this user) under the social bind flow's name. */
    public static Observable<Boolean> verifyAccount(String idType, String id) {
        // idType arrives as bindRelationship's targetUserId and id as its targetEmail.
        return bindRelationship(idType, id);
    }

    /**
     * Emits true once the name has been reset and stored locally.
     */
    public static Observable<Boolean> resetUsername(String value) {
        return Observable.create(new ApiRequest<String, String>(value) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                final long callback = MtcNotify.addCallback((event, cookie, tagData) -> onCallback(emitter, event, cookie, tagData));
                // The requested name in getFirst() is the only argument.
                if (MtcUe.Mtc_UeResetUserName(callback, getFirst()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(callback);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            // On success the new name is written to MtcUeDb before provisioning is saved, so the
            // local record matches the server.
            private void onCallback(ObservableEmitter<Boolean> emitter, String event, int cookie, String tagData) {
                MtcNotify.removeCallback(cookie);
                if ("MtcUeResetUsernameOkNotification".equals(event)) {
                    MtcUeDb.Mtc_UeDbSetUserName(getFirst());
                    MtcProf.Mtc_ProfSaveProvision();

                    emitter.onNext(true);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(toError(tagData));
                }
            }
        });
    }

    /**
     * Never signals an error: a rejected call and every non-success event both emit false.
     */
    public static Observable<Boolean> setProperties(String properties) {
        return Observable.create(new ApiRequest<String, Object>(properties) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                final long callback = MtcNotify.addCallback((event, cookie, tagData) ->
                        onCallback(emitter, event, cookie, tagData));
                if (MtcUe.Mtc_UeSetProperties(callback, getFirst()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(callback);
                    // Unlike the other requests, a rejected call completes with false instead of
                    // failing with -102.
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }

            private void onCallback(ObservableEmitter<Boolean> emitter, String event, int cookie, String tagData) {
                MtcNotify.removeCallback(cookie);
                // Any event other than the success event maps to false.
                emitter.onNext("MtcUeSetPropertiesOkNotification".equals(event));
                emitter.onComplete();
            }
        });
    }

    /**
     * Failure events always become -103; their tag data is not read.
     */
    public static Observable<Boolean> unbindRelationship(String targetId, String email) {
        return Observable.create(new ApiRequest<String, String>(targetId, email) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                final long callback = MtcNotify.addCallback((event, cookie, tagData) ->
                        onCallback(emitter, event, cookie, tagData));
                if (MtcUe.Mtc_UeUnbindRelationshipX(callback, getFirst(), getSecond()) != MtcConstants.ZOK) {
                    MtcNotify.removeCallback(callback);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new ErrorCodeException(-102));
                    }
                }
            }

            private void onCallback(ObservableEmitter<Boolean> emitter, String event, int cookie, String tagData) {
                MtcNotify.removeCallback(cookie);
                if ("MtcUeUnbindRelationshipOkNotification".equals(event)) {
                    // Provisioning is saved only on success, before subscribers get true.
                    MtcProf.Mtc_ProfSaveProvision();

                    emitter.onNext(true);
                    emitter.onComplete();
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new ErrorCodeException(-103));
                }
            }
        });
    }

    /**
     * Any exception while parsing is swallowed, and a missing key also falls back to -103. For
     * example, {"MtcUeReasonKey":5} gives 5, and non-JSON text gives -103.
     */
    public static ErrorCodeException toError(String tagData) {
        int reason = -103;
        try {
            final JSONObject tagDataJson = new JSONObject(tagData);
            reason = tagDataJson.optInt("MtcUeReasonKey", -103);
        } catch (Throwable e) {
            // ignored
        }
        return new ErrorCodeException(reason);
    }

    /**
     * Shared by requestAllRelations as its listener. Success passes the tag data through unparsed,
     * and other events go through toError.
     */
    public static void onAllRelationsResult(ObservableEmitter<String> emitter, String event, int cookie, String tagData) {
        MtcNotify.removeCallback(cookie);
        if ("MtcUeGetAllRelationsOkNotifcation".equals(event)) {
            emitter.onNext(tagData);
            emitter.onComplete();
        } else if (!emitter.isDisposed()) {
            emitter.onError(toError(tagData));
        }
    }

    /**
     * Used directly as the ObservableOnSubscribe for getAllRelations. The listener is registered
     * before Mtc_UeGetAllRelations, which receives its callback value.
     */
    public static void requestAllRelations(ObservableEmitter<String> emitter) {
        final long callback = MtcNotify.addCallback((event, cookie, tagData) ->
                onAllRelationsResult(emitter, event, cookie, tagData));
        // A rejected call removes the listener and reports -102.
        if (MtcUe.Mtc_UeGetAllRelations(callback) != MtcConstants.ZOK) {
            MtcNotify.removeCallback(callback);
            if (!emitter.isDisposed()) {
                emitter.onError(new ErrorCodeException(-102));
            }
        }
    }
}
