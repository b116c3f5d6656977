/*
 * Turns a non-error phx_reply that carries an interactions list into a list of polls for the
 * wrapped collector. Entries that parsePoll returns null for are dropped.
 */
package com.zendevia.channelconn.internal.poll

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.poll.LivestreamPoll
import kotlinx.coroutines.flow.FlowCollector

internal class PollListMapper(
    private val collector: FlowCollector<List<LivestreamPoll>>,
    private val dataSource: LivestreamPollDataSourceImpl,
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        if (value.eventType != "phx_reply") return

        if (value.status != "error") {
            // If the interactions value is missing or is not a list, nothing is emitted.
            val list = value.payload["interactions"] as? List<Map<*, *>>
            if (list != null) {
                val polls = list.mapNotNull {
                    LivestreamPollDataSourceImpl.parsePoll(it)
                }
                // An empty list, or one in which every entry fails to parse, still emits an empty
                // list.
                collector.emit(
                    polls,
                )
            }
        }
    }
}
