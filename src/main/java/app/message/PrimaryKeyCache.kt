/*
 * Hands out increasing Long primary keys per Realm model class. It keeps the last issued key in
 * memory and reads the field's stored maximum only on a class's first request or after clear.
 */
package app.message

import android.util.SparseArray
import io.realm.Realm
import io.realm.RealmModel
import java.util.concurrent.atomic.AtomicLong

object PrimaryKeyCache {

    /**
     * 按类的 hashCode 保存该类最近一次分配的主键值。
     */
    private val keyCache = SparseArray<AtomicLong>()

    @JvmStatic
    fun <E : RealmModel> nextPrimaryKey(realm: Realm, clazz: Class<E>, fieldName: String, defValue: Long = -1L): Long {
        // Classes are told apart only by hashCode.
        val clazzHash = clazz.hashCode()

        var count = keyCache.get(clazzHash)
        if (count == null) {
            count = AtomicLong(defValue)
            keyCache.put(clazzHash, count)
        }
        val value = count.incrementAndGet()
        // A value of defValue + 1 means the counter was just created, so the key comes from the
        // stored maximum instead. With the default -1 and a stored max of 41, the first call
        // returns 42 and the next returns 43.
        return if (value == defValue + 1) {
            loadPrimaryKey(realm, clazz, fieldName, defValue)
        } else value
    }

    @JvmStatic
    fun <E : RealmModel> loadPrimaryKey(realm: Realm, clazz: Class<E>, fieldName: String, defValue: Long = -1L): Long {
        val number = realm.where(clazz).max(fieldName)
        // An empty table gives a null max, so counting restarts from defValue, and the first key
        // is 0 with the default.
        val value = number?.toLong() ?: defValue
        val clazzHash = clazz.hashCode()
        var count = keyCache.get(clazzHash)
        if (count == null) {
            count = AtomicLong(defValue)
            keyCache.put(clazzHash, count)
        }
        count.set(value)
        return count.incrementAndGet()
    }

    @JvmStatic
    fun clear() {
        keyCache.clear()
    }
}
