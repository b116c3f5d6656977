/*
 * Exposes two streams: heart events with their counts, and whether heart counting is enabled.
 */
package com.zendevia.channelconn.heart

import kotlinx.coroutines.flow.Flow

public interface LivestreamHeartDataSource {
    public val heartEventFlow: Flow<LivestreamHeartEvent>
    public val heartCountEnabledFlow: Flow<Boolean>
}
