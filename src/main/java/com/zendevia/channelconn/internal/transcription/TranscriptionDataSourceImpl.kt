/*
 * Exposes the transcription enable and event flows. Both are built once, at construction, over the
 * same message flow from messageObservable, and both are given this instance. The public getters
 * return those same two objects on every access.
 */
package com.zendevia.channelconn.internal.transcription

import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.transcription.LivestreamTranscriptionDataSource
import com.zendevia.channelconn.transcription.LivestreamTranscriptionEvent
import kotlinx.coroutines.flow.Flow

internal class TranscriptionDataSourceImpl(
    messageObservable: MessageObservable,
) : LivestreamTranscriptionDataSource {

    private val messageFlow = messageObservable.messageFlow

    private val enableFlow = TranscriptionEnableFlow(messageFlow, this)
    private val eventFlow = TranscriptionEventFlow(messageFlow, this)

    override val transcriptionEnableFlow: Flow<Boolean> get() = enableFlow

    override val transcriptionEventFlow: Flow<LivestreamTranscriptionEvent> get() = eventFlow
}
