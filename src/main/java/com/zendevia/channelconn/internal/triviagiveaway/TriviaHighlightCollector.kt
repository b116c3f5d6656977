/*
 * Translates entity highlight events into trivia giveaway highlight events for one downstream
 * collector. Each incoming event yields at most one outgoing event. Entity kinds or event kinds
 * with no trivia meaning produce null and are not emitted. Highlight and un-highlight events pass
 * on the event's elapsed time, while a reset passes null in that position.
 */
package com.zendevia.channelconn.internal.triviagiveaway

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.internal.entity.EntityEvent
import com.zendevia.channelconn.internal.entity.HighlightResetEvent
import com.zendevia.channelconn.internal.entity.HighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.HighlightedEvent
import com.zendevia.channelconn.internal.entity.LaunchedEntitiesEvent
import com.zendevia.channelconn.internal.entity.LaunchedEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEvent
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayHighlightEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TriviaHighlightCollector(
    private val downstream: FlowCollector<LivestreamTriviaGiveawayHighlightEvent>,
    private val mapper: TriviaGiveawayDataSourceImpl
) : FlowCollector<EntityEvent> {
    override suspend fun emit(value: EntityEvent) {
        // This when has no else branch, so it must cover every EntityEvent subtype. A new subtype
        // will not compile until it is given a branch here.
        val result = when (value) {
            is HighlightedEvent -> when (value.entity) {
                is LivestreamEntity.TriviaGiveawayQuestionEntity -> {
                    // The entity type checks run in order, and the first match decides the event.
                    // A highlighted question becomes Launched.
                    LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Launched(
                        value.entity,
                        value.elapsedTime
                    )
                }

                is LivestreamEntity.TriviaGiveawayRevealAnswerEntity -> {
                    // A highlighted reveal-answer entity becomes RevealAnswer, carrying the same
                    // elapsed time.
                    LivestreamTriviaGiveawayHighlightEvent.SingleEvent.RevealAnswer(
                        value.entity, value.elapsedTime
                    )
                }

                is LivestreamEntity.TriviaGiveawayEntity -> {
                    LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Wined(
                        value.entity,
                        value.elapsedTime
                    )
                }

                else -> null
            }

            is UnHighlightedEvent -> when (value.entity) {
                is LivestreamEntity.TriviaGiveawayEntity -> {
                    // Only giveaway entities report un-highlighting. Un-highlighted questions and
                    // reveal-answer entities emit nothing.
                    LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Ended(
                        value.entity,
                        value.elapsedTime
                    )
                }

                else -> null
            }

            is HighlightResetEvent -> {
                // Giveaway entities take precedence over reveal-answer entities, then questions.
                val entities = value.highlightedEntities
                // Example: with highlighted entities [question Q, reveal R], no giveaway is
                // present, so the result is ResetEvent(R, null). An empty list, or one with no
                // trivia entity, gives null, and nothing is emitted.
                entities.filterIsInstance<LivestreamEntity.TriviaGiveawayEntity>()
                    .firstOrNull()
                    ?.let { LivestreamTriviaGiveawayHighlightEvent.ResetEvent(it, null) }
                    ?: entities.filterIsInstance<LivestreamEntity.TriviaGiveawayRevealAnswerEntity>()
                        .firstOrNull()
                        ?.let { LivestreamTriviaGiveawayHighlightEvent.ResetEvent(it, null) }
                    ?: entities.filterIsInstance<LivestreamEntity.TriviaGiveawayQuestionEntity>()
                        .firstOrNull()
                        ?.let { LivestreamTriviaGiveawayHighlightEvent.ResetEvent(it, null) }
            }

            is LaunchedEvent,
            is HighlightedEntitiesEvent,
            is UnHighlightedEntitiesEvent,
            is LaunchedEntitiesEvent, -> null
        }
        if (result != null) downstream.emit(result)
    }
}
