package random

import java.util.Random

/**
 * Holds one java.util.Random per thread, made on the thread's first read.
 */
class RandomThreadLocal : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
