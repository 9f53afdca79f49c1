/*
 * Supplies random from a RandomThreadLocal holder, read anew on each access.
 */
package random

import java.util.Random

class ThreadLocalRandomProvider : RandomProvider() {
    private val randomHolder = RandomThreadLocal()

    override val random: Random
        get() = randomHolder.get()
}
