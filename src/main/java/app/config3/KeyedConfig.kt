/*
 * Immutable pairing of an integer key with a Notice configuration value.
 */
package app.config3

class KeyedConfig(
    val key: Int,
    val config: Notice,
)
