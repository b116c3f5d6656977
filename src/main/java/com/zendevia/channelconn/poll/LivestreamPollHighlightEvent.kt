/*
 * Describes poll highlight changes: either a reset whose poll entity may be null, or a single
 * highlight or unhighlight that names one poll.
 */
package com.zendevia.channelconn.poll

import com.zendevia.channelconn.LivestreamEntity.PollEntity

internal sealed interface LivestreamPollHighlightEvent {
    /**
     * All three variants default this to null when it is not given.
     */
    val elapsedTime : Long?

    data class ResetEvent(
        val highlightedPollEntity: PollEntity?,
        override val elapsedTime: Long? = null
    ) : LivestreamPollHighlightEvent

    /**
     * Unlike ResetEvent, these events always carry a non-null poll entity.
     */
    sealed interface SingleEvent : LivestreamPollHighlightEvent {
        val pollEntity: PollEntity

        data class Highlighted(
            override val pollEntity: PollEntity,
            override val elapsedTime: Long? = null,
        ) : LivestreamPollHighlightEvent.SingleEvent

        data class UnHighlighted(
            override val pollEntity: PollEntity,
            override val elapsedTime: Long? = null,
        ) : LivestreamPollHighlightEvent.SingleEvent
    }
}
