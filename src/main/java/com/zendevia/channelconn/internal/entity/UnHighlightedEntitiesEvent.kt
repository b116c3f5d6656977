/*
 * Entity event for a list of LivestreamEntity values; HighlightCollector ignores it, and no
 * giveaway event results from it.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class UnHighlightedEntitiesEvent(
    val entities: List<LivestreamEntity>,
    val elapsedTime: Long?
) : EntityEvent {
    override fun toString(): String = "UnHighlighted(entities=$entities, elapsedTime=$elapsedTime)"
}
