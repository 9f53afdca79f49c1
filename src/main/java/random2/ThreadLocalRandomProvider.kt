/*
 * Gives RandomProvider the calling thread's ThreadLocalRandom instance from each createRandom
 * call.
 */
package random2

import random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {
    override fun createRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
