/*
 * Parses successful replies into lists of trivia giveaways and passes each list downstream.
 */
package com.zendevia.channelconn.internal.triviagiveaway

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveaway
import kotlinx.coroutines.flow.FlowCollector

internal class TriviaListCollector(
    private val downstream: FlowCollector<List<LivestreamTriviaGiveaway>>,
    private val mapper: TriviaGiveawayDataSourceImpl
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        val result = when {
            // The event type must be listed in replyEvents and also equal "phx_reply", and the
            // status must not be "error".
            value.eventType in TriviaGiveawayDataSourceImpl.replyEvents
                    && value.eventType == "phx_reply"
                    && value.status != "error" -> {
                val interactions = value.payload["interactions"] as? List<Map<String, Any?>>
                // Entries that parse to null are dropped, so an empty or fully unparsable list is
                // still emitted as an empty list. A missing interactions value emits nothing.
                interactions?.mapNotNull(TriviaGiveawayDataSourceImpl::parseTriviaGiveaway)
            }

            else -> null
        }
        if (result != null) downstream.emit(result)
    }
}
