package random

import java.util.Random

/**
 * A RandomSource that draws from a java.util.Random: [random] is read on every draw, so a
 * subclass may hand out a per-thread generator there or make one in [createRandom].
 */
abstract class RandomProvider : RandomSource() {
    open val random: Random
        get() = createRandom()

    open fun createRandom(): Random = Random()

    override fun nextInt(): Int = random.nextInt()

    override fun nextIntBounded(bound: Int): Int = random.nextInt(bound)
}
