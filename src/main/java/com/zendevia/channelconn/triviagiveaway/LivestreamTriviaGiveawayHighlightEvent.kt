/*
 * Models trivia giveaway highlight events as a sealed hierarchy, so a when over them can be
 * exhaustive; every event has an optional elapsed time that defaults to null.
 */
package com.zendevia.channelconn.triviagiveaway

import com.zendevia.channelconn.LivestreamEntity

sealed interface LivestreamTriviaGiveawayHighlightEvent {

    val elapsedTime: Long?

    sealed interface SingleEvent : LivestreamTriviaGiveawayHighlightEvent {
        // Each subclass overrides this with a narrower entity subtype, so matching on the subclass
        // yields the typed entity without a cast.
        val giveawayEntity: LivestreamEntity

        data class Wined(
            override val giveawayEntity: LivestreamEntity.TriviaGiveawayEntity,
            override val elapsedTime: Long? = null,
        ) : SingleEvent

        data class Ended(
            override val giveawayEntity: LivestreamEntity.TriviaGiveawayEntity,
            override val elapsedTime: Long? = null,
        ) : SingleEvent

        data class Launched(
            override val giveawayEntity: LivestreamEntity.TriviaGiveawayQuestionEntity,
            override val elapsedTime: Long? = null,
        ) : SingleEvent

        data class RevealAnswer(
            override val giveawayEntity: LivestreamEntity.TriviaGiveawayRevealAnswerEntity,
            override val elapsedTime: Long? = null,
        ) : SingleEvent
    }

    /**
     * Unlike the single events, a reset's entity is nullable, so it may carry no entity at all.
     */
    data class ResetEvent(
        val giveawayEntity: LivestreamEntity?,
        override val elapsedTime: Long? = null,
    ) : LivestreamTriviaGiveawayHighlightEvent
}
