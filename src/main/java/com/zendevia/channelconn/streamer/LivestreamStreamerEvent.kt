/*
 * Describes changes to the set of streamers: a reset carries the full active set, while join,
 * update and leave each carry a single streamer.
 */
package com.zendevia.channelconn.streamer

import com.zendevia.common.livestream.LivestreamStreamer

sealed interface LivestreamStreamerEvent {
    data class ResetEvent(
        val activeStreamers: Set<LivestreamStreamer>,
    ) : LivestreamStreamerEvent

    /**
     * Shared streamer property lets consumers read it without matching each subtype.
     */
    sealed interface StreamerEvent : LivestreamStreamerEvent {
        val streamer: LivestreamStreamer

        data class Join(override val streamer: LivestreamStreamer) : StreamerEvent

        data class Update(override val streamer: LivestreamStreamer) : StreamerEvent

        data class Leave(override val streamer: LivestreamStreamer) : StreamerEvent
    }
}
