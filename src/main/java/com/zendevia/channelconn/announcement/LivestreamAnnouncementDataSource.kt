/*
 * Supplies announcement events as one flow that consumers collect.
 */
package com.zendevia.channelconn.announcement

import kotlinx.coroutines.flow.Flow

public interface LivestreamAnnouncementDataSource {

    public val announcementEventFlow: Flow<LivestreamAnnouncementEvent>
}
