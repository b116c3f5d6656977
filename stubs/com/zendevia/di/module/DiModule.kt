// Stand-in for the SDK maker's DI library (not served by any registry): modules of single and
// factory definitions, and the container that resolves them across the modules it is given.
package com.zendevia.di.module

import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey

class DiModule {
    private val singles = mutableMapOf<Key<*>, DiContainer.() -> Any?>()
    private val factories = mutableMapOf<Key<*>, DiContainer.(ParametersHolder) -> Any?>()
    private val instances = mutableMapOf<Key<*>, Any>()

    /** One instance per module object, made on first use. */
    fun <T> singleProvide(clazz: Class<T>, qualifier: String, provider: DiContainer.() -> T?) {
        singles[createKey(qualifier, clazz)] = provider
    }

    /** A new call of the provider, with the caller's parameters, on every use. */
    fun <T> factoryProvide(clazz: Class<T>, qualifier: String, provider: DiContainer.(ParametersHolder) -> T?) {
        factories[createKey(qualifier, clazz)] = provider
    }

    internal fun defines(key: Key<*>) = key in singles || key in factories

    internal fun resolve(key: Key<*>, container: DiContainer, params: ParametersHolder): Any? {
        factories[key]?.let { return container.it(params) }
        synchronized(this) {
            instances[key]?.let { return it }
            val instance = singles.getValue(key).invoke(container) ?: return null
            instances[key] = instance
            return instance
        }
    }
}

/**
 * Resolves a key in the first of its modules that defines it; the providers resolve their own
 * dependencies through the same container.
 */
class DiContainer(private val modules: List<DiModule>) {
    constructor(vararg modules: DiModule) : this(modules.toList())

    fun <T> provide(key: Key<T>, params: ParametersHolder = ParametersHolder()): T {
        val module = modules.firstOrNull { it.defines(key) }
            ?: error("No definition found for ${key.clazz} \"${key.qualifier}\"")
        val value = module.resolve(key, this, params) ?: error("No value found for ${key.clazz}")
        return key.clazz.cast(value)
    }
}
