/*
 * Parses the interactions list carried by successful phx_reply messages into giveaways and emits
 * the whole list downstream in one call.
 */
package com.zendevia.channelconn.internal.giveaway

import com.zendevia.channelconn.giveaway.LivestreamGiveaway
import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

internal class RepliesCollector(
    private val downstream: FlowCollector<List<LivestreamGiveaway>>,
    private val dataSource: GiveawayDataSourceImpl
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        // The type must both be in replyEvents and equal phx_reply, and error replies are ignored.
        // A payload without an interactions list emits nothing, but an empty list, or one whose
        // entries all fail to parse, is still emitted as an empty list.
        val result = if (GiveawayDataSourceImpl.replyEvents.contains(value.eventType) &&
            value.eventType == "phx_reply" && value.status != "error"
        ) {
            // Interactions that fail to parse are skipped
            (value.payload["interactions"] as? List<*>)?.mapNotNull {
                GiveawayDataSourceImpl.parseGiveaway(it as Map<*, *>)
            }
        } else {
            null
        }
        result?.let { giveaways ->
            downstream.emit(giveaways)
        }
    }
}
