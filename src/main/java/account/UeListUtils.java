/*
 * Resolves lists of user ids into one map by sending them to BuddyRelationRx.buddyQueryUserId,
 * using RxJava chains built from the small static steps below as method references. filterAndChunk
 * drops ids that MtcUserUtils.isValidUserId rejects. It then sends the rest as one JSON array, or,
 * above 200 ids, splits them with BatchEmitter, queries each chunk and merges the maps.
 * mapPairFlow runs one id through the same path and then picks that id's entry out of the map.
 * Empty input becomes ErrorCodeException -106 and a missing entry -109, thrown through
 * Exceptions.propagate so they reach subscribers as stream errors.
 */
package account;

import app.errors.ErrorCodeException;

import android.text.TextUtils;

import app.util2.MtcUserUtils;

import collections.ArrayUtils;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.exceptions.Exceptions;

public abstract class UeListUtils {

    /**
     * Used both to decide whether filterAndChunk splits the list and as the size of each
     * BatchEmitter chunk.
     */
    private static final int MAX_USER_LIST_ITEM_COUNT = 200;

    /**
     * Expects an array of two-element arrays, e.g. [["a","1"],["b",""]] yields {a=1}. Pairs whose
     * value is empty or missing are skipped, a repeated key keeps the last value, and an element
     * that is not an array makes getJSONArray throw JSONException.
     */
    public static Map<String, String> parseStringMap(String jsonArrayString) throws JSONException {
        final Map<String, String> result = new HashMap<>();
        final JSONArray jsonArray = new JSONArray(jsonArrayString);
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONArray item = jsonArray.getJSONArray(i);
            final String key = item.optString(0);
            final String value = item.optString(1);
            if (!TextUtils.isEmpty(value)) {
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Runs as a flatMap mapper, so the exception thrown for an empty array is caught by the
     * operator and delivered downstream as onError.
     */
    public static ObservableSource<Map<String, String>> parseMapArray(JSONArray jsonArray) {
        if (jsonArray.length() == 0) {
            throw Exceptions.propagate(new ErrorCodeException(-106));
        }
        // The array goes out as its string form, and parsing the reply into a map is moved onto
        // the io scheduler.
        return Observable.just(jsonArray.toString())
                .compose(NetworkTransformers.defaultTimeoutTransformer())
                .flatMap(BuddyRelationRx::buddyQueryUserId)
                .observeOn(Schedulers.io())
                .map(UeListUtils::parseStringMap);
    }

    /**
     * Throws rather than returning, because it runs inside map, which turns the exception into the
     * stream's error.
     */
    public static List<String> requireNonEmptyList(List<String> value) {
        if (value.isEmpty()) {
            throw Exceptions.propagate(new ErrorCodeException(-106));
        }
        return value;
    }

    // Emits the list in consecutive chunks of at most MAX_USER_LIST_ITEM_COUNT items.
    public static class BatchEmitter extends ApiRequest<List<String>, Object> {

        public BatchEmitter(List<String> first) {
            super(first);
        }

        @Override
        public void subscribe(ObservableEmitter emitter) {
            int startIndex = 0;
            // Example: 450 ids give subList ranges [0,200), [200,400) and [400,450), with Math.min
            // keeping the last end inside the list; subList returns views of the list, not copies.
            while (startIndex < getFirst().size()) {
                emitter.onNext(getFirst().subList(startIndex,
                        Math.min(startIndex + MAX_USER_LIST_ITEM_COUNT, getFirst().size())));
                startIndex += MAX_USER_LIST_ITEM_COUNT;
            }
            // An empty list emits no chunk, only completion.
            emitter.onComplete();
        }
    }

    /**
     * When keys repeat across maps, the map that comes later in the list wins; toList collects
     * chunk results in completion order, which need not match chunk order.
     */
    public static Map<String, String> mergeMaps(List<Map<String, String>> values) {
        final Map<String, String> result = new HashMap<>();
        for (Map<String, String> map : values) {
            result.putAll(map);
        }
        return result;
    }

    /**
     * Each subscription runs the BatchEmitter loop again over the same list.
     */
    public static ObservableSource<List<String>> batchEmitter(List<String> value) {
        return Observable.create(new BatchEmitter(value));
    }

    /**
     * Each id becomes one string element, e.g. ["u1","u2"].
     */
    public static Observable<Map<String, String>> toJsonArrayFlow(List<String> value) {
        final JSONArray jsonArray = new JSONArray();
        for (String item : value) {
            jsonArray.put(item);
        }
        // Results are moved to account.Schedulers.queryScheduler() after the query so downstream
        // steps run there.
        return Observable.just(jsonArray)
                .flatMap(UeListUtils::parseMapArray)
                .observeOn(account.Schedulers.queryScheduler());
    }

    // Larger lists are queried in chunks and the results merged into one map.
    public static Observable<Map<String, String>> filterAndChunk(List<String> userIdList) {
        final List<String> filteredUserList = new ArrayList<>();
        for (String userId : userIdList) {
            if (!MtcUserUtils.isValidUserId(userId)) {
                continue;
            }
            filteredUserList.add(userId);
        }
        // Up to 200 valid ids go out as a single query, and zero valid ids fail with -106. The
        // chunked branch needs no empty check because it only runs with more than 200 ids.
        if (filteredUserList.size() <= MAX_USER_LIST_ITEM_COUNT) {
            return Observable.just(filteredUserList)
                    .map(UeListUtils::requireNonEmptyList)
                    .flatMap(UeListUtils::toJsonArrayFlow);
        } else {
            // toList waits for every chunk query, so a single failing chunk fails the whole merged
            // result.
            return Observable.just(filteredUserList)
                    .flatMap(UeListUtils::batchEmitter)
                    .flatMap(UeListUtils::toJsonArrayFlow)
                    .toList()
                    .map(UeListUtils::mergeMaps)
                    .toObservable();
        }
    }

    /**
     * Null or empty ids fail with -106 before any query is sent.
     */
    public static String requireNonEmptyString(String value) {
        if (TextUtils.isEmpty(value)) {
            throw Exceptions.propagate(new ErrorCodeException(-106));
        }
        return value;
    }

    /**
     * getSecond() is the id being looked up in the map getFirst(); an absent or empty value fails
     * with -109.
     */
    public static String lookupValue(TripleHolder<Map<String, String>, String, Object> value) {
        final String userId = value.getFirst().get(value.getSecond());
        if (TextUtils.isEmpty(userId)) {
            throw Exceptions.propagate(new ErrorCodeException(-109));
        }
        return userId;
    }

    /**
     * An id that isValidUserId rejects is filtered out, so the query fails with -106.
     */
    public static ObservableSource<Map<String, String>> singleStringFlow(String userId) {
        return filterAndChunk(ArrayUtils.asList(new String[]{userId}));
    }

    /**
     * zipWith pairs the map from the query with the original id, so lookupValue can select that
     * id's own entry.
     */
    public static Observable<String> mapPairFlow(String userList) {
        return Observable.just(userList)
                .map(UeListUtils::requireNonEmptyString)
                .flatMap(UeListUtils::singleStringFlow)
                .zipWith(Observable.just(userList), TripleHolder::new)
                .map(UeListUtils::lookupValue);
    }
}
