/*
 * Maps "subtitles" messages to transcription events with times in milliseconds and drops every
 * other event type.
 */
package com.zendevia.channelconn.internal.transcription

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.transcription.LivestreamTranscriptionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptionEventCollector(
    private val downstream: FlowCollector<LivestreamTranscriptionEvent>,
    private val dataSource: TranscriptionDataSourceImpl,
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        val result = when (value.eventType) {
            "subtitles" -> {
                // Millisecond fields win; otherwise the raw fields are divided down by 1_000_000.
                val durationMs = (value.payload["duration_ms"] as? Number)?.toLong()
                    ?: (value.payload["duration"] as? Number)?.toLong()?.let { it / 1_000_000L }
                    ?: 0L
                // Integer division truncates, so a start_pts of 2_500_000_000 gives 2500 ms and
                // any raw value under 1_000_000 gives 0. A field that is absent or not a Number
                // falls through to 0.
                val startPtsMs = (value.payload["start_pts_ms"] as? Number)?.toLong()
                    ?: (value.payload["start_pts"] as? Number)?.toLong()?.let { it / 1_000_000L }
                    ?: 0L
                // "text" is cast without a safe check, so a subtitles payload without a String
                // under "text" throws here instead of being skipped.
                LivestreamTranscriptionEvent(
                    text = value.payload["text"] as String,
                    durationMs = durationMs,
                    startPtsMs = startPtsMs,
                )
            }
            else -> null
        }
        if (result != null) downstream.emit(result)
    }
}
