// Stand-in for the SDK maker's DI library (not served by any registry): the keys and parameters
// that Di.kt uses, written from its calls.
package com.zendevia.di.common

/**
 * Names one definition: its type and a qualifier ("" when the type alone is enough).
 */
data class Key<T>(val qualifier: String, val clazz: Class<T>)

fun <T> createKey(qualifier: String, clazz: Class<T>): Key<T> = Key(qualifier, clazz)

/**
 * The values a caller hands to a factory, by name.
 */
class ParametersHolder(private val values: Map<String, Any?> = emptyMap()) {
    fun <T> getOrNull(clazz: Class<T>, name: String): T? =
        values[name]?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }
}
