/*
 * Turns create_interaction messages into parsed giveaways and forwards each one to the downstream
 * collector.
 */
package com.zendevia.channelconn.internal.giveaway

import com.zendevia.channelconn.giveaway.LivestreamGiveaway
import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

internal class InteractionCollector(
    private val downstream: FlowCollector<LivestreamGiveaway>,
    private val dataSource: GiveawayDataSourceImpl
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        // Other event types, a missing or non-map interaction payload, or a null from
        // parseGiveaway all leave the result null, so nothing is emitted.
        val result = if (value.eventType == "create_interaction") {
            (value.payload["interaction"] as? Map<*, *>)?.let { GiveawayDataSourceImpl.parseGiveaway(it) }
        } else {
            null
        }
        result?.let { giveaway ->
            downstream.emit(giveaway)
        }
    }
}
