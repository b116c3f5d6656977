/*
 * Entity event for a list of LivestreamEntity values with a nullable elapsed time;
 * HighlightCollector drops it without emitting.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class HighlightedEntitiesEvent(
    val entities: List<LivestreamEntity>,
    val elapsedTime: Long?
) : EntityEvent {
    override fun toString(): String = "Highlighted(entities=$entities, elapsedTime=$elapsedTime)"
}
