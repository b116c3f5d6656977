// Stand-in for the SDK maker's key-value storage (not served by any registry): keeps String and
// Boolean values by key in memory.
package com.zendevia.storage

import java.util.concurrent.ConcurrentHashMap

class KeyValueStorage {
    private val values = ConcurrentHashMap<String, Any>()

    fun setValue(key: String, value: String) {
        values[key] = value
    }

    fun setValue(key: String, value: Boolean) {
        values[key] = value
    }

    fun clearValue(key: String) {
        values.remove(key)
    }

    /** "" for a missing key. */
    fun getString(key: String): String = values[key] as? String ?: ""

    fun getBoolean(key: String, default: Boolean): Boolean = values[key] as? Boolean ?: default
}
