package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists made from arrays or single items. Each call returns a new list that the caller may change.
 */
public abstract class ArrayUtils {

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        return asList(items);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return asList(items);
    }

    @SafeVarargs
    public static <T> List<T> mutableListOf(T... items) {
        return asList(items);
    }

    @SafeVarargs
    public static <T> List<T> toMutableList(T... items) {
        return asList(items);
    }
}
