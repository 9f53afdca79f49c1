package support

import random.RandomSource
import random2.ThreadLocalRandomProvider

/**
 * Makes the RandomSource that RandomSource's default instance draws from: the calling thread's
 * ThreadLocalRandom.
 */
class RandomFactory {
    fun create(): RandomSource = ThreadLocalRandomProvider()

    companion object {
        @JvmField
        val instance = RandomFactory()
    }
}
