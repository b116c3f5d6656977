/*
 * Converts raw livestream messages into LivestreamStreamerEvent values for the downstream
 * collector. Only event names listed in StreamerChannelDataSource.supportedEvents are handled.
 * Join, leave and username-update messages each produce one event for a single streamer. A
 * successful phx_reply that carries an active_streamers list produces a ResetEvent holding the
 * full set of current streamers.
 */
package com.zendevia.channelconn.internal.streamer

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.streamer.LivestreamStreamerEvent
import com.zendevia.common.livestream.LivestreamStreamer
import kotlinx.coroutines.flow.FlowCollector

internal class StreamerEventCollector(
    private val downstream: FlowCollector<LivestreamStreamerEvent>,
    private val dataSource: StreamerChannelDataSource
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(message: LivestreamMessage) {
        if (message.eventType in StreamerChannelDataSource.supportedEvents) {
            when (message.eventType) {
                "streamer_join" -> {
                    // These casts are unchecked: a missing streamer map, a uid that is not a
                    // Double, or a username that is not a String throws out of emit.
                    val data = message.payload["streamer"] as Map<*, *>

                    downstream.emit(
                        LivestreamStreamerEvent.StreamerEvent.Join(
                            LivestreamStreamer(
                                uid = (data["uid"] as Double).toInt(),
                                username = data["username"] as String
                            )
                        )
                    )
                }

                "streamer_leave" -> {
                    val data = message.payload["streamer"] as Map<*, *>

                    downstream.emit(
                        LivestreamStreamerEvent.StreamerEvent.Leave(
                            LivestreamStreamer(
                                uid = (data["uid"] as Double).toInt(),
                                username = data["username"] as String
                            )
                        )
                    )
                }

                "update_username" -> {
                    // Username updates nest their data under a second payload key, and the name is
                    // read from new_username rather than username.
                    val data = message.payload["payload"] as Map<*, *>

                    downstream.emit(
                        LivestreamStreamerEvent.StreamerEvent.Update(
                            LivestreamStreamer(
                                uid = (data["uid"] as Double).toInt(),
                                username = data["new_username"] as String
                            )
                        )
                    )
                }

                "phx_reply" -> {
                    // Unlike the status collector, an error reply here emits nothing at all.
                    if (message.status != "error") {
                        val providerInfo = (message.payload["provider_info"] as? Map<String, Any?>)
                        val streamers = providerInfo?.get("active_streamers") as? List<Map<String, Any?>>
                        // A missing or non-list active_streamers value emits nothing, while an
                        // empty list still emits a ResetEvent with an empty set.
                        if (streamers != null) {
                            downstream.emit(
                                LivestreamStreamerEvent.ResetEvent(
                                    streamers.map {
                                        LivestreamStreamer(
                                            uid = (it["uid"] as Double).toInt(),
                                            username = it["username"] as String
                                        )
                                    }.toSet()
                                )
                            )

                        }
                    }
                }
            }
        }
    }
}
