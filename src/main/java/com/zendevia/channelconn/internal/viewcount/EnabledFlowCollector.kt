/*
 * Sits between the message flow and a Boolean collector, turning each qualifying message into at
 * most one downstream emission.
 */
package com.zendevia.channelconn.internal.viewcount

import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

// Forward the viewers_count_enabled flag of every non-error phx_reply message
internal class EnabledFlowCollector(
    private val collector: FlowCollector<Boolean>,
    private val source: ViewerCountDataSourceImpl,
) : FlowCollector<LivestreamMessage> {

    override suspend fun emit(value: LivestreamMessage) {
        // A missing or non-Boolean flag yields null, dropping the message regardless of its type.
        val result = (value.payload["viewers_count_enabled"] as? Boolean)?.takeIf {
            value.eventType == "phx_reply"
                    && value.status != "error"
        }

        result?.let { collector.emit(result) }
    }
}
