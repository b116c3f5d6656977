package com.zendevia.channelconn.transcription

import kotlinx.coroutines.flow.Flow

/**
 * Provides a data source for livestream transcriptions.
 */
interface LivestreamTranscriptionDataSource {
    /**
     * A flow emitting transcription events.
     * Each [LivestreamTranscriptionEvent] contains the transcribed text, its duration, and its starting PTS.
     */
    val transcriptionEventFlow: Flow<LivestreamTranscriptionEvent>

    /**
     * A flow indicating whether transcription is enabled or disabled.
     * Emits `true` when transcription is enabled and `false` when disabled.
     */
    val transcriptionEnableFlow: Flow<Boolean>
}
