/*
 * Declares an integer random source; its companion passes both calls to one instance made by
 * RandomFactory, so the class name itself serves as a default, serializable source.
 */
package random

import support.RandomFactory
import java.io.Serializable

public abstract class RandomSource {
    public abstract fun nextInt(): Int
    public abstract fun nextIntBounded(bound: Int): Int

    public companion object DefaultRandomSource : RandomSource(), Serializable {
        private val default: RandomSource = RandomFactory.instance.create()

        override fun nextInt(): Int {
            return default.nextInt()
        }

        override fun nextIntBounded(bound: Int): Int {
            return default.nextIntBounded(bound)
        }
    }
}
