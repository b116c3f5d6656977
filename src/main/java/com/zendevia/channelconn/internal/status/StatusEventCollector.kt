/*
 * Turns raw livestream messages into LivestreamStatusEvent values and emits them to the downstream
 * collector, one message at a time. Messages whose eventType is not in
 * StatusDataSource.supportedEvents produce nothing. Start and pause events carry the provider
 * payload from dataSource.parsePayload, which may be null. Complete and update events carry replay
 * details, and phx_reply maps the join reply's status onto the same event types.
 */
package com.zendevia.channelconn.internal.status

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.status.LivestreamStatusEvent
import kotlinx.coroutines.flow.FlowCollector

internal class StatusEventCollector(
    private val downstream: FlowCollector<LivestreamStatusEvent>,
    private val dataSource: StatusDataSource
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(message: LivestreamMessage) {
        // The membership check runs before the when, so unlisted event names exit here without any
        // emit.
        if (message.eventType in StatusDataSource.supportedEvents) {
            when (message.eventType) {
                "start_live_stream" -> {
                    downstream.emit(LivestreamStatusEvent.Activated(dataSource.parsePayload(message)))
                }

                "pause_live_stream" -> {
                    downstream.emit(LivestreamStatusEvent.Paused(dataSource.parsePayload(message)))
                }

                "resume_live_stream" -> {
                    downstream.emit(LivestreamStatusEvent.Resume)
                }

                "complete_live_stream" -> {
                    // Unlike url and skips_to, these casts are unchecked: a missing or non-map
                    // live_stream_detail or replay throws out of emit instead of emitting an
                    // event.
                    val liveStreamDetail = message.payload["live_stream_detail"] as Map<String, Any>
                    // skips_to is read as a Double and truncated, so 12.7 gives skipsTo 12, and a
                    // missing value gives null.
                    val replay = liveStreamDetail["replay"] as Map<String, Any>
                    downstream.emit(
                        LivestreamStatusEvent.CompleteLivestream(
                            replayUrl = replay["url"] as? String,
                            skipsTo = (replay["skips_to"] as? Double)?.toInt()
                        )
                    )
                }

                "update_live_stream" -> {
                    val liveStreamDetail = message.payload["live_stream_detail"] as Map<String, Any>
                    val replay = liveStreamDetail["replay"] as Map<String, Any>
                    downstream.emit(
                        LivestreamStatusEvent.UpdateLivestream(
                            replayUrl = replay["url"] as? String,
                            skipsTo = (replay["skips_to"] as? Double)?.toInt()
                        )
                    )
                }

                "phx_reply" -> {
                    // An error reply is reported as a completed livestream with no replay url and
                    // no skip position.
                    if (message.status == "error") {
                        downstream.emit(LivestreamStatusEvent.CompleteLivestream(null, null))
                    } else {
                        // Parsing happens before the status is checked, so an idle reply also
                        // parses the payload and then discards it.
                        val payload = dataSource.parsePayload(message)
                        // A status that is missing, not a String, or not active, paused or idle
                        // emits nothing.
                        when (message.payload["status"] as? String) {
                            "active" -> downstream.emit(LivestreamStatusEvent.Activated(payload))
                            "paused" -> downstream.emit(LivestreamStatusEvent.Paused(payload))
                            "idle" -> downstream.emit(LivestreamStatusEvent.Idle)
                            else -> {}
                        }
                    }
                }
            }
        }
    }
}
