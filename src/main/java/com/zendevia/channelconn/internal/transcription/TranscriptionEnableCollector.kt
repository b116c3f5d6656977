/*
 * Turns successful "phx_reply" messages into transcription-enabled flags for the downstream
 * collector and drops every other message.
 */
package com.zendevia.channelconn.internal.transcription

import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptionEnableCollector(
    private val downstream: FlowCollector<Boolean>,
    private val dataSource: TranscriptionDataSourceImpl,
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        val result = when {
            value.eventType == "phx_reply" && value.status != "error" -> {
                value.payload["transcription_enabled"] as? Boolean
            }
            else -> null
        }
        // A reply whose "transcription_enabled" value is missing or not a Boolean also yields
        // null, so nothing is emitted for it.
        if (result != null) downstream.emit(result)
    }
}
