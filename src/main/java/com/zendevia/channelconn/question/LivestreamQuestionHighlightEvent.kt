/*
 * Models highlight changes: a single event marks one question entity as highlighted or
 * unhighlighted, while a reset event carries a nullable highlighted entity. Each event has an
 * optional elapsed time that defaults to null.
 */
package com.zendevia.channelconn.question

import com.zendevia.channelconn.LivestreamEntity

interface LivestreamQuestionHighlightEvent {

    val elapsedTime: Long?

    interface SingleEvent : LivestreamQuestionHighlightEvent {
        val questionEntity: LivestreamEntity.QuestionEntity

        data class Highlighted(
            override val questionEntity: LivestreamEntity.QuestionEntity,
            override val elapsedTime: Long? = null,
        ) : SingleEvent

        data class UnHighlighted(
            override val questionEntity: LivestreamEntity.QuestionEntity,
            override val elapsedTime: Long? = null,
        ) : SingleEvent
    }

    /**
     * Unlike the single events, the entity here may be null.
     */
    data class ResetEvent(
        val highlightedQuestionEntity: LivestreamEntity.QuestionEntity?,
        override val elapsedTime: Long? = null
    ) : LivestreamQuestionHighlightEvent
}
