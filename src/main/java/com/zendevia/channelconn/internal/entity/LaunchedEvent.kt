/*
 * Entity event for one LivestreamEntity; HighlightCollector forwards it as Launched only when the
 * entity is a GiveawayEntity.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class LaunchedEvent(
    val entity: LivestreamEntity,
    val elapsedTime: Long?
) : EntityEvent {
    override fun toString(): String = "Launched(entity=$entity, elapsedTime=$elapsedTime)"
}
