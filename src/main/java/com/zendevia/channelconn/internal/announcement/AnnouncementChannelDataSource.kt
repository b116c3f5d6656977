/*
 * Gives announcement events by passing the shared message flow through AnnouncementEventFlow,
 * which filters each message with this data source as its mapper.
 */
package com.zendevia.channelconn.internal.announcement

import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent
import com.zendevia.channelconn.internal.MessageObservable
import kotlinx.coroutines.flow.Flow

internal class AnnouncementChannelDataSource(
    messageObservable: MessageObservable,
) : LivestreamAnnouncementDataSource {

    /**
     * Built once at construction; each collector gets its own filter.
     */
    override val announcementEventFlow: Flow<LivestreamAnnouncementEvent> =
        AnnouncementEventFlow(messageObservable.messageFlow, this)

    companion object {
        val messageTypes = listOf("update_announcement", "phx_reply")
    }
}
