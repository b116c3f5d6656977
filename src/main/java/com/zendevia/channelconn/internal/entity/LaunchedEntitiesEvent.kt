/*
 * Entity event for a list of launched LivestreamEntity values; HighlightCollector maps it to null,
 * so it is never forwarded.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class LaunchedEntitiesEvent(
    val entities: List<LivestreamEntity>,
    val elapsedTime: Long?
) : EntityEvent {
    override fun toString(): String = "Launched(entities=$entities, elapsedTime=$elapsedTime)"
}
