package com.zendevia.channelconn.transcription

/**
 * Represents a transcription event in a livestream.
 * @param text The transcribed text.
 * @param durationMs The duration of the transcription segment in milliseconds.
 * @param startPtsMs The start presentation timestamp (PTS) of the transcription segment in milliseconds.
 */
public data class LivestreamTranscriptionEvent(
    val text: String,
    val durationMs: Long,
    val startPtsMs: Long
)
