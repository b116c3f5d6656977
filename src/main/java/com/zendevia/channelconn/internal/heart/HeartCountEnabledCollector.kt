/*
 * Turns messages into the hearts-count-enabled flag and emits it downstream.
 */
package com.zendevia.channelconn.internal.heart

import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

internal class HeartCountEnabledCollector(
    private val downstream: FlowCollector<Boolean?>,
    private val source: HeartDataSourceImpl
) : FlowCollector<LivestreamMessage> {

    override suspend fun emit(value: LivestreamMessage) {
        // Only non-error phx_reply messages produce a flag, which is false when the field is
        // missing; every other message emits nothing.
        val countEnabled = if (value.eventType == "phx_reply"
            && (value.status != "error")
        ) {
            value.payload["hearts_count_enabled"] as? Boolean ?: false
        } else {
            null
        }
        countEnabled?.let { downstream.emit(it) }
    }
}
