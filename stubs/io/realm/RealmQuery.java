package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * A query over the objects of a class, or over a list or result. Conditions are joined with AND;
 * or() starts another AND run inside the current group; not() negates the next condition or
 * group. Field names may follow links ("serverFriend.uid"); a condition on a list path holds when
 * any element meets it.
 */
public class RealmQuery<E> {

    interface Condition {
        boolean test(Object row);
    }

    /** An OR of AND runs. */
    private static final class Group implements Condition {
        final Group parent;
        final boolean negated;
        final List<List<Condition>> runs = new ArrayList<>();

        Group(Group parent, boolean negated) {
            this.parent = parent;
            this.negated = negated;
            runs.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object row) {
            boolean any = false;
            for (List<Condition> run : runs) {
                boolean all = true;
                for (Condition condition : run) {
                    if (!condition.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    any = true;
                    break;
                }
            }
            return any != negated;
        }
    }

    /** Null for the backlinks of a stored object: those use the open realm of the reading thread. */
    private final Realm realm;
    final RealmStore store;
    final Class<E> clazz;
    private final Supplier<List<?>> source;
    private final ModelInfo info;
    private final Group root = new Group(null, false);
    private Group current = root;
    private boolean negateNext;
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private final List<String> distinctFields = new ArrayList<>();
    private long limit = -1;

    RealmQuery(Realm realm, Class<E> clazz, Supplier<List<?>> source) {
        this(realm, realm.store, clazz, source);
    }

    RealmQuery(Realm realm, RealmStore store, Class<E> clazz, Supplier<List<?>> source) {
        this.realm = realm;
        this.store = store;
        this.clazz = clazz;
        this.source = source;
        this.info = ModelInfo.of(clazz);
    }

    RealmQuery<E> add(Condition condition) {
        if (negateNext) {
            final Condition inner = condition;
            condition = row -> !inner.test(row);
            negateNext = false;
        }
        current.runs.get(current.runs.size() - 1).add(condition);
        return this;
    }

    Realm realm() {
        if (realm != null) return realm;
        Realm open = Realm.openOnThisThread(store);
        if (open == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return open;
    }

    // ---- grouping ----

    public RealmQuery<E> beginGroup() {
        Group group = new Group(current, negateNext);
        negateNext = false;
        current.runs.get(current.runs.size() - 1).add(group);
        current = group;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (current.parent == null) throw new UnsupportedOperationException("Missing beginGroup()");
        current = current.parent;
        return this;
    }

    public RealmQuery<E> or() {
        current.runs.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    // ---- field values ----

    /** The values at a field path: one for a plain field, any number through lists. */
    private List<Object> values(Object row, String path) {
        return values(row, path, false);
    }

    /** With wholeLists, a list at the end of the path counts as one value. */
    private List<Object> values(Object row, String path, boolean wholeLists) {
        List<Object> values = Collections.singletonList(row);
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object value : values) {
                if (value == null) continue;
                Object fieldValue = ModelInfo.of(value.getClass()).get(value, names[i]);
                if (fieldValue instanceof RealmList && (i < names.length - 1 || !wholeLists)) {
                    next.addAll((RealmList<?>) fieldValue);
                } else {
                    next.add(fieldValue);
                }
            }
            values = next;
        }
        return values;
    }

    private void checkField(String path) {
        Class<?> type = clazz;
        for (String name : path.split("\\.")) {
            if (type == null) break;
            java.lang.reflect.Field field = ModelInfo.of(type).field(name);
            type = RealmModel.class.isAssignableFrom(field.getType()) ? field.getType() : null;
        }
    }

    private RealmQuery<E> any(String path, final Condition onValue) {
        checkField(path);
        return add(row -> {
            for (Object value : values(row, path)) {
                if (onValue.test(value)) return true;
            }
            return false;
        });
    }

    static boolean same(Object a, Object b, Case casing) {
        if (a == null || b == null) return a == b;
        if (a instanceof String && b instanceof String && casing == Case.INSENSITIVE) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        if (a instanceof Number && b instanceof Number) return compareNumbers((Number) a, (Number) b) == 0;
        if (a instanceof byte[] && b instanceof byte[]) return Arrays.equals((byte[]) a, (byte[]) b);
        if (a instanceof RealmModel || b instanceof RealmModel) return a == b;
        return a.equals(b);
    }

    private static boolean integral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    static int compareNumbers(Number a, Number b) {
        if (integral(a) && integral(b)) return Long.compare(a.longValue(), b.longValue());
        return Double.compare(a.doubleValue(), b.doubleValue());
    }

    /** Orders numbers, dates, strings and booleans; null comes first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number) return compareNumbers((Number) a, (Number) b);
        return ((Comparable) a).compareTo(b);
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return any(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return any(fieldName, v -> same(v, value, casing));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        checkField(fieldName);
        return add(row -> {
            for (Object v : values(row, fieldName)) {
                if (same(v, value, Case.SENSITIVE)) return false;
            }
            return true;
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        checkField(fieldName);
        return add(row -> {
            for (Object v : values(row, fieldName)) {
                if (same(v, value, casing)) return false;
            }
            return true;
        });
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return anyOf(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        return anyOf(fieldName, values, casing);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return anyOf(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return anyOf(fieldName, values, Case.SENSITIVE);
    }

    /** No values match nothing (so that not() of it matches every object), as a full refresh with none reads it. */
    private RealmQuery<E> anyOf(String fieldName, Object[] values, Case casing) {
        return any(fieldName, v -> {
            for (Object value : values == null ? new Object[0] : values) {
                if (same(v, value, casing)) return true;
            }
            return false;
        });
    }

    private RealmQuery<E> text(String fieldName, String value, Case casing, final int kind) {
        final boolean sensitive = casing != Case.INSENSITIVE;
        final String wanted = sensitive ? value : value.toLowerCase(Locale.ROOT);
        final Pattern like = kind == 3 ? likePattern(wanted) : null;
        return any(fieldName, v -> {
            if (!(v instanceof String)) return false;
            String s = sensitive ? (String) v : ((String) v).toLowerCase(Locale.ROOT);
            switch (kind) {
                case 0: return s.contains(wanted);
                case 1: return s.startsWith(wanted);
                case 2: return s.endsWith(wanted);
                default: return like.matcher(s).matches();
            }
        });
    }

    /** '*' matches any run of characters, '?' one character. */
    private static Pattern likePattern(String value) {
        StringBuilder regex = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '*') regex.append(".*");
            else if (c == '?') regex.append('.');
            else regex.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return text(fieldName, value, Case.SENSITIVE, 0);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, 0);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return text(fieldName, value, Case.SENSITIVE, 1);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, 1);
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return text(fieldName, value, Case.SENSITIVE, 2);
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, 2);
    }

    public RealmQuery<E> like(String fieldName, String value) {
        return text(fieldName, value, Case.SENSITIVE, 3);
    }

    public RealmQuery<E> like(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, 3);
    }

    public RealmQuery<E> isNull(String fieldName) {
        checkField(fieldName);
        return add(row -> {
            List<Object> values = values(row, fieldName);
            return values.isEmpty() || values.contains(null);
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        checkField(fieldName);
        return add(row -> {
            List<Object> values = values(row, fieldName);
            return !values.isEmpty() && !values.contains(null);
        });
    }

    private RealmQuery<E> emptiness(String fieldName, final boolean empty) {
        checkField(fieldName);
        return add(row -> {
            for (Object v : values(row, fieldName, true)) {
                boolean isEmpty = v instanceof String && ((String) v).isEmpty()
                        || v instanceof List && ((List<?>) v).isEmpty()
                        || v instanceof byte[] && ((byte[]) v).length == 0;
                if (v != null && isEmpty == empty) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> isEmpty(String fieldName) {
        return emptiness(fieldName, true);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return emptiness(fieldName, false);
    }

    private static Object comparable(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    private RealmQuery<E> compareTo(String fieldName, Object value, final int lowest, final int highest) {
        final Object bound = comparable(value);
        return any(fieldName, v -> {
            if (v == null) return false;
            int c = compare(comparable(v), bound);
            return c >= lowest && c <= highest;
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, Object value) {
        return compareTo(fieldName, value, 1, 1);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Object value) {
        return compareTo(fieldName, value, 0, 1);
    }

    public RealmQuery<E> lessThan(String fieldName, Object value) {
        return compareTo(fieldName, value, -1, -1);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Object value) {
        return compareTo(fieldName, value, -1, 0);
    }

    public RealmQuery<E> between(String fieldName, Object from, Object to) {
        final Object low = comparable(from);
        final Object high = comparable(to);
        return any(fieldName, v -> v != null && compare(comparable(v), low) >= 0 && compare(comparable(v), high) <= 0);
    }

    // ---- order, distinct, limit ----

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        checkField(fieldName);
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[] {fieldName1, fieldName2}, new Sort[] {sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        for (int i = 0; i < fieldNames.length; i++) sort(fieldNames[i], sortOrders[i]);
        return this;
    }

    public RealmQuery<E> distinct(String fieldName, String... remainingFieldNames) {
        checkField(fieldName);
        distinctFields.add(fieldName);
        for (String name : remainingFieldNames) {
            checkField(name);
            distinctFields.add(name);
        }
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        this.limit = limit;
        return this;
    }

    /** A copy whose order is replaced, for RealmResults.sort. */
    RealmQuery<E> resorted(String[] fieldNames, Sort[] orders) {
        RealmQuery<E> copy = new RealmQuery<>(realm, store, clazz, source);
        copy.root.runs.get(0).add(root);
        copy.distinctFields.addAll(distinctFields);
        copy.limit = limit;
        return copy.sort(fieldNames, orders);
    }

    private Object first(Object row, String path) {
        List<Object> values = values(row, path);
        return values.isEmpty() ? null : comparable(values.get(0));
    }

    /** Runs the query: the matching rows, sorted, made distinct and limited. */
    @SuppressWarnings("unchecked")
    List<E> run() {
        List<?> rows = source != null ? source.get() : store.rows(clazz);
        List<E> found = new ArrayList<>();
        for (Object row : rows) {
            if (row != null && !(row instanceof RealmObject && ((RealmObject) row).deleted) && root.test(row)) {
                found.add((E) row);
            }
        }
        if (!sortFields.isEmpty()) {
            Comparator<E> order = (a, b) -> {
                for (int i = 0; i < sortFields.size(); i++) {
                    int c = compare(first(a, sortFields.get(i)), first(b, sortFields.get(i)));
                    if (c != 0) return sortOrders.get(i) == Sort.DESCENDING ? -c : c;
                }
                return 0;
            };
            found.sort(order);
        }
        if (!distinctFields.isEmpty()) {
            Set<List<Object>> seen = new HashSet<>();
            List<E> distinct = new ArrayList<>();
            for (E row : found) {
                List<Object> key = new ArrayList<>();
                for (String name : distinctFields) key.add(first(row, name));
                if (seen.add(key)) distinct.add(row);
            }
            found = distinct;
        }
        if (limit > 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, (int) limit));
        return found;
    }

    // ---- results ----

    public RealmResults<E> findAll() {
        realm().checkOpen();
        return new RealmResults<>(this, true);
    }

    public RealmResults<E> findAllAsync() {
        realm().checkOpen();
        RealmResults<E> results = new RealmResults<>(this, false);
        realm().loadLater(results);
        return results;
    }

    public E findFirst() {
        realm().checkOpen();
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        realm().checkOpen();
        return run().size();
    }

    private List<Object> numbers(String fieldName) {
        checkField(fieldName);
        List<Object> numbers = new ArrayList<>();
        for (E row : run()) {
            for (Object v : values(row, fieldName)) {
                if (v != null) numbers.add(v);
            }
        }
        return numbers;
    }

    /** The largest value of a field, or null when no row has one. */
    public Number max(String fieldName) {
        Object best = null;
        for (Object v : numbers(fieldName)) {
            if (best == null || compare(v, best) > 0) best = v;
        }
        return widen((Number) best);
    }

    public Number min(String fieldName) {
        Object best = null;
        for (Object v : numbers(fieldName)) {
            if (best == null || compare(v, best) < 0) best = v;
        }
        return widen((Number) best);
    }

    public Number sum(String fieldName) {
        long whole = 0;
        double real = 0;
        boolean floating = false;
        for (Object v : numbers(fieldName)) {
            if (integral((Number) v)) whole += ((Number) v).longValue();
            else {
                floating = true;
                real += ((Number) v).doubleValue();
            }
        }
        return floating ? (Number) (real + whole) : (Number) whole;
    }

    public double average(String fieldName) {
        List<Object> numbers = numbers(fieldName);
        if (numbers.isEmpty()) return 0;
        double total = 0;
        for (Object v : numbers) total += ((Number) v).doubleValue();
        return total / numbers.size();
    }

    /** Integer fields answer a Long and float fields a Double, as Realm's aggregates do. */
    private static Number widen(Number n) {
        if (n == null) return null;
        if (integral(n)) return n.longValue();
        return n instanceof Float ? (Number) n.doubleValue() : n;
    }
}
