/*
 * Models product highlight changes in a livestream as a sealed hierarchy: single-product and
 * multi-product highlight or unhighlight events, plus a reset carrying the highlighted products.
 * Each event has an optional elapsedTime that defaults to null. Because the interfaces are sealed,
 * a `when` over them can be exhaustive without an else branch.
 */
package com.zendevia.channelconn.product

import com.zendevia.channelconn.LivestreamEntity

sealed interface LivestreamProductHighlightEvent {
    val elapsedTime: Long?

    sealed interface MultiEvent : LivestreamProductHighlightEvent {
        data class Highlighted(
            override val productEntities: List<LivestreamEntity.ProductEntity>,
            override val elapsedTime: Long? = null
        ) : MultiEvent

        data class UnHighlighted(
            override val productEntities: List<LivestreamEntity.ProductEntity>,
            override val elapsedTime: Long? = null
        ) : MultiEvent

        // This shared accessor lets callers read the list without first telling Highlighted from
        // UnHighlighted.
        val productEntities: List<LivestreamEntity.ProductEntity>
    }

    sealed interface SingleEvent : LivestreamProductHighlightEvent {
        data class Highlighted(
            override val productEntity: LivestreamEntity.ProductEntity,
            override val elapsedTime: Long? = null
        ) : SingleEvent

        data class UnHighlighted(
            override val productEntity: LivestreamEntity.ProductEntity,
            override val elapsedTime: Long? = null
        ) : SingleEvent

        val productEntity: LivestreamEntity.ProductEntity
    }

    /**
     * ResetEvent is not a MultiEvent, so branches matching MultiEvent never receive it despite its
     * list.
     */
    data class ResetEvent(
        val highlightedProductEntities: List<LivestreamEntity.ProductEntity>,
        override val elapsedTime: Long? = null
    ) : LivestreamProductHighlightEvent
}
