/*
 * Parses "create_interaction" messages into single trivia giveaways through the shared
 * parseTriviaGiveaway and ignores every other event type.
 */
package com.zendevia.channelconn.internal.triviagiveaway

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveaway
import kotlinx.coroutines.flow.FlowCollector

internal class TriviaInteractionCollector(
    private val downstream: FlowCollector<LivestreamTriviaGiveaway>,
    private val mapper: TriviaGiveawayDataSourceImpl
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        val result = when (value.eventType) {
            "create_interaction" -> {
                (value.payload["interaction"] as? Map<String, Any?>)?.let {
                    TriviaGiveawayDataSourceImpl.parseTriviaGiveaway(it)
                }
            }

            else -> null
        }
        if (result != null) downstream.emit(result)
    }
}
