/*
 * Exposes one stream of livestream status events for collectors to observe.
 */
package com.zendevia.channelconn.status

import kotlinx.coroutines.flow.Flow

interface LivestreamStatusDataSource {
    val statusEventFlow: Flow<LivestreamStatusEvent>
}
