/*
 * Announcement events are a Pin carrying text or an Unpin, either emitted directly or wrapped
 * inside a ResetEvent.
 */
package com.zendevia.channelconn.announcement

public sealed interface LivestreamAnnouncementEvent {
    public data class ResetEvent(
        public val announcementEvent: AnnouncementEvent
    ) : LivestreamAnnouncementEvent

    public sealed interface AnnouncementEvent : LivestreamAnnouncementEvent {
        public object Unpin : AnnouncementEvent
        public data class Pin(
            public val text: String
        ) : AnnouncementEvent
    }
}
