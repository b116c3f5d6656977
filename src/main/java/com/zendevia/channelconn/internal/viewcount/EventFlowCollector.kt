/*
 * Maps raw livestream messages to viewer count events for a downstream collector, first filtering
 * by the owning data source's relevant types; each message yields at most one event.
 */
package com.zendevia.channelconn.internal.viewcount

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.viewercount.LivestreamViewerCountEvent
import kotlinx.coroutines.flow.FlowCollector

// Collect incoming events from the message flow, filtering out the messages we don't need
// and map viewer count updates to their appropriate event type
internal class EventFlowCollector(
        private val collector: FlowCollector<LivestreamViewerCountEvent>,
        private val source: ViewerCountDataSourceImpl,
) : FlowCollector<LivestreamMessage> {

    override suspend fun emit(value: LivestreamMessage) {
        // Types outside relevantMessageTypes return early, before any payload is read.
        if (!source.relevantMessageTypes.contains(value.eventType)) {
            return
        }

        val result: LivestreamViewerCountEvent? =
                when {
                    // join_batch becomes Update; toInt truncates the Double count, e.g. 12.7 gives
                    // 12.
                    value.eventType == "join_batch" ->
                            LivestreamViewerCountEvent.Update(
                                    (value.payload["viewers_count"] as Double).toInt()
                            )
                    // A non-error reply becomes a Reset only if its payload holds an insights map;
                    // otherwise nothing is emitted.
                    value.eventType == "phx_reply" && value.status != "error" -> {
                        (value.payload["insights"] as? Map<String, Any?>)?.let { payload ->
                            LivestreamViewerCountEvent.Reset(
                                    (payload["viewers_count"] as Double).toInt()
                            )
                        }
                    }
                    else -> null
                }

        result?.let { collector.emit(result) }
    }
}
