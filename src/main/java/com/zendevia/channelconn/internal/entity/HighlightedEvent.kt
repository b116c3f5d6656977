/*
 * Entity event for one LivestreamEntity; HighlightCollector forwards it as Highlighted only when
 * the entity is a GiveawayEntity.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class HighlightedEvent(
    val entity: LivestreamEntity,
    val elapsedTime: Long?
) : EntityEvent {
    override fun toString(): String = "Highlighted(entity=$entity, elapsedTime=$elapsedTime)"
}
