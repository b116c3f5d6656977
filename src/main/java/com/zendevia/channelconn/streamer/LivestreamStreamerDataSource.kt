/*
 * Exposes one stream of streamer events for collectors to observe.
 */
package com.zendevia.channelconn.streamer

import kotlinx.coroutines.flow.Flow

interface LivestreamStreamerDataSource {
    val streamerEventFlow: Flow<LivestreamStreamerEvent>
}
