package io.realm;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * Tells how a list of stored objects, or one object, changed between two notifications.
 */
final class ChangeSets {

    private ChangeSets() {
    }

    /** Compares a stored object by identity, whatever its equals says. */
    private static final class Same {
        final Object object;

        Same(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Same && ((Same) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }

    /** The field values of an object; linked objects count with their own fields, one level down. */
    static Object[] fingerprint(Object object) {
        return fingerprint(object, 1);
    }

    private static Object[] fingerprint(Object object, int depth) {
        Object[] values = ModelInfo.of(object.getClass()).valuesOf(object);
        for (int i = 0; i < values.length; i++) values[i] = comparable(values[i], depth);
        return values;
    }

    private static Object comparable(Object value, int depth) {
        if (value instanceof RealmModel) {
            return depth > 0 ? Arrays.asList(new Same(value), Arrays.asList(fingerprint(value, depth - 1))) : new Same(value);
        }
        if (value instanceof List) {
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) value) items.add(comparable(item, depth));
            return items;
        }
        if (value instanceof byte[]) return ByteBuffer.wrap(((byte[]) value).clone());
        return value;
    }

    static String[] changedFields(Object object, Object[] before, Object[] after) {
        List<String> names = ModelInfo.of(object.getClass()).fieldNames();
        List<String> changed = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (!Arrays.deepEquals(new Object[] {before[i]}, new Object[] {after[i]})) changed.add(names.get(i));
        }
        return changed.toArray(new String[0]);
    }

    static List<Object[]> fingerprints(List<?> rows) {
        List<Object[]> values = new ArrayList<>(rows.size());
        for (Object row : rows) values.add(fingerprint(row));
        return values;
    }

    /**
     * Deletions (old indices) and insertions (new indices) that turn the old list into the new one
     * keeping the longest run of objects in the same order; changes are the kept objects whose
     * values moved.
     */
    static CollectionChanges diff(List<?> oldRows, List<Object[]> oldValues, List<?> newRows, List<Object[]> newValues) {
        IdentityHashMap<Object, Integer> newIndex = new IdentityHashMap<>();
        for (int i = 0; i < newRows.size(); i++) newIndex.put(newRows.get(i), i);
        int[] oldToNew = new int[oldRows.size()];
        List<Integer> common = new ArrayList<>();
        for (int i = 0; i < oldRows.size(); i++) {
            Integer j = newIndex.get(oldRows.get(i));
            oldToNew[i] = j == null ? -1 : j;
            if (j != null) common.add(i);
        }
        boolean[] keptOld = new boolean[oldRows.size()];
        for (int i : longestIncreasing(common, oldToNew)) keptOld[i] = true;
        boolean[] keptNew = new boolean[newRows.size()];
        List<Integer> deletions = new ArrayList<>();
        List<Integer> changes = new ArrayList<>();
        for (int i = 0; i < oldRows.size(); i++) {
            if (!keptOld[i]) {
                deletions.add(i);
                continue;
            }
            keptNew[oldToNew[i]] = true;
            if (!Arrays.deepEquals(oldValues.get(i), newValues.get(oldToNew[i]))) changes.add(oldToNew[i]);
        }
        List<Integer> insertions = new ArrayList<>();
        for (int j = 0; j < newRows.size(); j++) {
            if (!keptNew[j]) insertions.add(j);
        }
        changes.sort(null);
        return new CollectionChanges(OrderedCollectionChangeSet.State.UPDATE, toArray(deletions), toArray(insertions), toArray(changes));
    }

    /** The old indices (from candidates) whose new indices form a longest increasing run. */
    private static List<Integer> longestIncreasing(List<Integer> candidates, int[] oldToNew) {
        int n = candidates.size();
        int[] tails = new int[n];
        int[] previous = new int[n];
        int length = 0;
        for (int k = 0; k < n; k++) {
            int value = oldToNew[candidates.get(k)];
            int lo = 0;
            int hi = length;
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (oldToNew[candidates.get(tails[mid])] < value) lo = mid + 1; else hi = mid;
            }
            previous[k] = lo > 0 ? tails[lo - 1] : -1;
            tails[lo] = k;
            if (lo == length) length++;
        }
        Integer[] run = new Integer[length];
        for (int k = length > 0 ? tails[length - 1] : -1, i = length - 1; k >= 0; k = previous[k], i--) {
            run[i] = candidates.get(k);
        }
        return Arrays.asList(run);
    }

    private static int[] toArray(List<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) array[i] = values.get(i);
        return array;
    }

    static final class CollectionChanges implements OrderedCollectionChangeSet {
        static final CollectionChanges INITIAL = new CollectionChanges(State.INITIAL, new int[0], new int[0], new int[0]);

        private final State state;
        private final int[] deletions;
        private final int[] insertions;
        private final int[] changes;

        CollectionChanges(State state, int[] deletions, int[] insertions, int[] changes) {
            this.state = state;
            this.deletions = deletions;
            this.insertions = insertions;
            this.changes = changes;
        }

        boolean isEmpty() {
            return deletions.length == 0 && insertions.length == 0 && changes.length == 0;
        }

        @Override
        public int[] getDeletions() {
            return deletions.clone();
        }

        @Override
        public int[] getInsertions() {
            return insertions.clone();
        }

        @Override
        public int[] getChanges() {
            return changes.clone();
        }

        @Override
        public Range[] getDeletionRanges() {
            return ranges(deletions);
        }

        @Override
        public Range[] getInsertionRanges() {
            return ranges(insertions);
        }

        @Override
        public Range[] getChangeRanges() {
            return ranges(changes);
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public Throwable getError() {
            return null;
        }

        @Override
        public boolean isCompleteResult() {
            return true;
        }

        private static Range[] ranges(int[] indices) {
            List<Range> ranges = new ArrayList<>();
            int i = 0;
            while (i < indices.length) {
                int start = i;
                while (i + 1 < indices.length && indices[i + 1] == indices[i] + 1) i++;
                ranges.add(new Range(indices[start], i - start + 1));
                i++;
            }
            return ranges.toArray(new Range[0]);
        }
    }

    static final class ObjectChanges implements ObjectChangeSet {
        private final String[] changedFields;
        private final boolean deleted;

        ObjectChanges(String[] changedFields, boolean deleted) {
            this.changedFields = changedFields;
            this.deleted = deleted;
        }

        @Override
        public String[] getChangedFields() {
            return changedFields.clone();
        }

        @Override
        public boolean isFieldChanged(String fieldName) {
            return Arrays.asList(changedFields).contains(fieldName);
        }

        @Override
        public boolean isDeleted() {
            return deleted;
        }
    }
}
