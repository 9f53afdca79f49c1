/*
 * A synchronized stack of up to size weakly held objects: release pushes above top, and acquire
 * pops the newest.
 */
package com.zenrimex.cyvabex

import java.lang.ref.WeakReference

/**
 * 对象池(线程安全)
 * 对于放入的object，该对象当前不会被使用，否则需要先release。
 */
class WeakObjectPool<T>(size: Int = 10) {
    private val pool = arrayOfNulls<WeakReference<T?>>(size)
    private var top = -1 // 从底向上生长

    /**
     * 获取对象
     */
    @Synchronized
    fun acquire(): T? {
        if (top == -1 || top > pool.size) {
            return null
        }
        // Returns null when the pooled object was already garbage collected, yet the slot is still
        // freed.
        val result = pool[top]!!.get()
        pool[top] = null
        top--
        return result
    }

    /**
     * 释放对象
     */
    @Synchronized
    fun release(any: T?): Boolean {
        return if ((top == -1) || (top < pool.size - 1)) {
            // 放入的对象
            top++
            pool[top] = WeakReference(any)
            true
        } else {
            // The pool is full, so the caller keeps the object.
            false
        }
    }
}
