/*
 * Models events that disable or enable livestream products, either one product at a time or as a
 * reset carrying a list of disabled products, each with an optional elapsed time.
 */
package com.zendevia.channelconn.product

import com.zendevia.channelconn.LivestreamEntity

sealed interface LivestreamProductDisableEvent {
    /**
     * Nullable, and every case defaults it to null when omitted.
     */
    val elapsedTime: Long?

    sealed interface SingleEvent : LivestreamProductDisableEvent {
        val productEntity: LivestreamEntity.ProductEntity

        data class Disabled(
            override val productEntity: LivestreamEntity.ProductEntity,
            override val elapsedTime: Long? = null
        ) : SingleEvent

        data class Enabled(
            override val productEntity: LivestreamEntity.ProductEntity,
            override val elapsedTime: Long? = null
        ) : SingleEvent
    }

    /**
     * An empty list is allowed by the type.
     */
    data class ResetEvent(
        val disabledProductEntities: List<LivestreamEntity.ProductEntity>,
        override val elapsedTime: Long? = null
    ) : LivestreamProductDisableEvent
}
