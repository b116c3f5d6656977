/*
 * Models giveaway highlight events for a livestream as a sealed hierarchy, so a `when` over them
 * can cover every case. Launch, highlight and unhighlight events each carry one giveaway entity. A
 * reset carries an optional highlighted entity instead. Every event has an optional elapsed time
 * that defaults to null.
 */
package com.zendevia.channelconn.giveaway

import com.zendevia.channelconn.LivestreamEntity

sealed interface LivestreamGiveawayHighlightEvent {
    val elapsedTime: Long?

    sealed interface SingleEvent : LivestreamGiveawayHighlightEvent {
        val giveawayEntity: LivestreamEntity.GiveawayEntity

        data class Launched(
            override val giveawayEntity: LivestreamEntity.GiveawayEntity,
            override val elapsedTime: Long? = null
        ) : SingleEvent

        data class Highlighted(
            override val giveawayEntity: LivestreamEntity.GiveawayEntity,
            override val elapsedTime: Long? = null
        ) : SingleEvent

        data class UnHighlighted(
            override val giveawayEntity: LivestreamEntity.GiveawayEntity,
            override val elapsedTime: Long? = null
        ) : SingleEvent
    }

    /**
     * Because the entity here is nullable, a reset can also be built when no giveaway is
     * highlighted.
     */
    data class ResetEvent(
        val highlightedGiveawayEntity: LivestreamEntity.GiveawayEntity?,
        override val elapsedTime: Long? = null
    ) : LivestreamGiveawayHighlightEvent
}
