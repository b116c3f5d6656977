package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class HighlightResetEvent(
    val highlightedEntities: List<LivestreamEntity>,
    val elapsedTime: Long? = null
) : EntityEvent {
    /**
     * Logs as ResetEvent, like the other reset events; elapsedTime is null when the caller omits
     * it.
     */
    override fun toString(): String =
        "ResetEvent(highlightedEntities=$highlightedEntities, elapsedTime=$elapsedTime)"
}
