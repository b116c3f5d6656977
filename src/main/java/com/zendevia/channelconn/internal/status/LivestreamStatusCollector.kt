/*
 * Turns incoming channel messages into livestream status events and forwards them to a downstream
 * collector. Each emit checks the event name against StatusMessageParser.supportedEvents and then
 * builds an event from payload fields such as status, started_at and the replay details. A message
 * that maps to no event is dropped without emitting.
 */
package com.zendevia.channelconn.internal.status

import com.zendevia.channelconn.internal.ChannelMessage
import com.zendevia.channelconn.status.LivestreamStatusEvent
import kotlinx.coroutines.flow.FlowCollector

internal class LivestreamStatusCollector(
    private val downstream: FlowCollector<LivestreamStatusEvent>,
    private val parser: StatusMessageParser
) : FlowCollector<ChannelMessage> {

    override suspend fun emit(value: ChannelMessage) {

        // Only event names in the parser's supported list are examined, and a supported name with
        // no branch below also yields null.
        val livestreamStatusEvent = if (value.event in StatusMessageParser.supportedEvents) {
            when (value.event) {
                "phx_reply" -> {
                    if (value.status == "error") {
                        // An error reply is reported as a completed livestream with no replay url
                        // and no skip position.
                        LivestreamStatusEvent.CompleteLivestream(null, null)
                    } else {
                        val payload = StatusMessageParser.parseProviderPayload(value)
                        val startedAt = value.payload["started_at"] as? String
                        // The status string picks the event: "active" gives Activated and "paused"
                        // gives Paused, both with the top-level started_at. Any other or missing
                        // status gives null, so nothing is emitted.
                        when (value.payload["status"] as? String) {
                            "active" -> LivestreamStatusEvent.Activated(payload, startedAt)
                            "paused" -> LivestreamStatusEvent.Paused(payload, startedAt)
                            "idle" -> LivestreamStatusEvent.Idle
                            else -> null
                        }
                    }
                }
                "start_live_stream" -> {
                    val payload = StatusMessageParser.parseProviderPayload(value)
                    val livestreamDetail = value.payload["live_stream_detail"] as? Map<*, *>
                    val startedAt = livestreamDetail?.get("started_at") as? String
                    LivestreamStatusEvent.Activated(payload, startedAt)
                }
                "pause_live_stream" -> {
                    val payload = StatusMessageParser.parseProviderPayload(value)
                    val livestreamDetail = value.payload["live_stream_detail"] as? Map<*, *>
                    val startedAt = livestreamDetail?.get("started_at") as? String
                    LivestreamStatusEvent.Paused(payload, startedAt)
                }
                "update_live_stream" -> {
                    // These are hard casts, so a missing or non-map live_stream_detail or replay
                    // throws out of emit instead of being dropped.
                    val livestreamDetail = value.payload["live_stream_detail"] as Map<*, *>
                    val replay = livestreamDetail["replay"] as Map<*, *>
                    val url = replay["url"] as? String
                    // skips_to is used only when it arrives as a Double, and it is truncated, so
                    // 12.7 becomes 12. An absent key or a number of another type leaves skipsTo
                    // null.
                    val skipsTo = (replay["skips_to"] as? Double)?.toInt()
                    LivestreamStatusEvent.UpdateLivestream(url, skipsTo)
                }
                "complete_live_stream" -> {
                    val livestreamDetail = value.payload["live_stream_detail"] as Map<*, *>
                    val replay = livestreamDetail["replay"] as Map<*, *>
                    val url = replay["url"] as? String
                    val skipsTo = (replay["skips_to"] as? Double)?.toInt()
                    LivestreamStatusEvent.CompleteLivestream(url, skipsTo)
                }
                "resume_live_stream" -> {
                    LivestreamStatusEvent.Resume
                }
                else -> null
            }
        } else {
            null
        }

        livestreamStatusEvent?.let { event -> downstream.emit(event) }
    }
}
