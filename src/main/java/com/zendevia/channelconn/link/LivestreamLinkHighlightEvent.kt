/*
 * Event values for highlighting and unhighlighting livestream links, either one link at a time,
 * several at once, or as a reset carrying a list of links.
 */
package com.zendevia.channelconn.link

import com.zendevia.channelconn.LivestreamEntity

interface LivestreamLinkHighlightEvent {
    /**
     * Nullable; every concrete event below defaults it to null when the caller omits it.
     */
    val elapsedTime: Long?

    interface SingleEvent : LivestreamLinkHighlightEvent {
        val linkEntity: LivestreamEntity.LinkEntity

        data class Highlighted(
            override val linkEntity: LivestreamEntity.LinkEntity,
            override val elapsedTime: Long? = null,
        ) : SingleEvent

        data class UnHighlighted(
            override val linkEntity: LivestreamEntity.LinkEntity,
            override val elapsedTime: Long? = null,
        ) : SingleEvent
    }

    /**
     * Mirrors SingleEvent's Highlighted/UnHighlighted pair but carries a list; nothing here
     * rejects an empty list.
     */
    interface MultiEvent : LivestreamLinkHighlightEvent {
        val linkEntities: List<LivestreamEntity.LinkEntity>

        data class Highlighted(
            override val linkEntities: List<LivestreamEntity.LinkEntity>,
            override val elapsedTime: Long? = null,
        ) : MultiEvent

        data class UnHighlighted(
            override val linkEntities: List<LivestreamEntity.LinkEntity>,
            override val elapsedTime: Long? = null,
        ) : MultiEvent
    }

    /**
     * ResetEvent implements neither SingleEvent nor MultiEvent, so checks against those two
     * interfaces do not match it.
     */
    data class ResetEvent(
        val highlightedLinkEntity: List<LivestreamEntity.LinkEntity>,
        override val elapsedTime: Long? = null,
    ) : LivestreamLinkHighlightEvent
}
