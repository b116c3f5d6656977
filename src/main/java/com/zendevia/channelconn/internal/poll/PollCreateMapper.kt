/*
 * Forwards newly created polls. Only create_interaction messages are read, and their interaction
 * map is parsed by the companion parsePoll of LivestreamPollDataSourceImpl.
 */
package com.zendevia.channelconn.internal.poll

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.poll.LivestreamPoll
import kotlinx.coroutines.flow.FlowCollector

internal class PollCreateMapper(
    private val collector: FlowCollector<LivestreamPoll>,
    private val dataSource: LivestreamPollDataSourceImpl,
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        if (value.eventType == "create_interaction") {
            val payload = value.payload["interaction"] as? Map<*, *>
            val poll = payload?.let { LivestreamPollDataSourceImpl.parsePoll(payload) }
            // A missing or non-map interaction, or a parse that returns null, emits nothing.
            if (poll != null) {
                collector.emit(poll)
            }
        }
    }
}
