/*
 * Entity event for one LivestreamEntity; HighlightCollector forwards it as UnHighlighted only when
 * the entity is a GiveawayEntity.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class UnHighlightedEvent(
    val entity: LivestreamEntity,
    val elapsedTime: Long?
) : EntityEvent {
    override fun toString(): String = "UnHighlighted(entity=$entity, elapsedTime=$elapsedTime)"
}
