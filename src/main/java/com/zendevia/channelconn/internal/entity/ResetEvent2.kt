package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class ResetEvent2(
    val highlightedEntities: List<LivestreamEntity>,
    val elapsedTime: Long? = null
) : EntityEvent {
    /**
     * Logs as ResetEvent, not ResetEvent2; elapsedTime is null when the caller omits it.
     */
    override fun toString(): String =
        "ResetEvent(highlightedEntities=$highlightedEntities, elapsedTime=$elapsedTime)"
}
