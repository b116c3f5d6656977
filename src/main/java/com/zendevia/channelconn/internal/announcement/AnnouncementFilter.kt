/*
 * Turns raw livestream messages into announcement events and passes only those on to the wrapped
 * collector. Each value is cast to LivestreamMessage, checked against
 * AnnouncementChannelDataSource.messageTypes, then mapped by its event type. A message that
 * matches no case yields null and is dropped.
 */
package com.zendevia.channelconn.internal.announcement

import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent
import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter messages from [MessageObservable],
 * provide [LivestreamAnnouncementEvent] items
 */
internal class AnnouncementFilter(
    private val collector: FlowCollector<Any?>,
    private val dataSource: AnnouncementChannelDataSource,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A value that is not a LivestreamMessage throws ClassCastException here.
        val livestreamMessage = value as LivestreamMessage
        // Each branch below is reached only if its event type is also listed in messageTypes.
        val event = if (livestreamMessage.eventType in AnnouncementChannelDataSource.messageTypes) {
            when {
                // A String announcement becomes Pin; a missing, null or non-String value becomes
                // Unpin.
                livestreamMessage.eventType == "update_announcement" -> {
                    (livestreamMessage.payload["announcement"] as? String)?.let {
                        LivestreamAnnouncementEvent.AnnouncementEvent.Pin(it)
                    } ?: LivestreamAnnouncementEvent.AnnouncementEvent.Unpin
                }

                livestreamMessage.eventType == "phx_reply" -> {
                    if (livestreamMessage.status != "error") {
                        // An error reply, or one with no announcement key, emits nothing; the key
                        // present but null gives ResetEvent(Unpin).
                        if (livestreamMessage.payload.keys.contains("announcement")) {
                            val announcementEvent =
                                (livestreamMessage.payload["announcement"] as? String)?.let {
                                    LivestreamAnnouncementEvent.AnnouncementEvent.Pin(it)
                                } ?: LivestreamAnnouncementEvent.AnnouncementEvent.Unpin
                            LivestreamAnnouncementEvent.ResetEvent(announcementEvent = announcementEvent)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }

                else -> null
            }
        } else {
            null
        }
        if (event != null) collector.emit(event)
    }
}
