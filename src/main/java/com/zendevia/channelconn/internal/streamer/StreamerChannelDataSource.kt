/*
 * Turns the shared message flow into streamer events as a cold flow, so every collector starts its
 * own pass over messageFlow.
 */
package com.zendevia.channelconn.internal.streamer

import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class StreamerChannelDataSource(
    messageObservable: MessageObservable,
) : LivestreamStreamerDataSource {

    override val streamerEventFlow: Flow<LivestreamStreamerEvent> = flow {
        // Each collection builds its own StreamerEventCollector, passing it the downstream emitter
        // and this data source.
        messageObservable.messageFlow.collect(StreamerEventCollector(this, this@StreamerChannelDataSource))
    }

    companion object {
        val supportedEvents = listOf("streamer_join", "streamer_leave", "update_username", "phx_reply")
    }
}
