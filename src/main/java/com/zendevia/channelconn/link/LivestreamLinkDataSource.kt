package com.zendevia.channelconn.link

import kotlinx.coroutines.flow.Flow

/**
 * Source of livestream links and link highlight events.
 */
interface LivestreamLinkDataSource {
    /**
     * Initial links come as one list; later links come singly on newLinkFlow.
     */
    val initialLinksFlow: Flow<List<LivestreamLink>>
    val newLinkFlow: Flow<LivestreamLink>

    val linkHighlightEventFlow: Flow<LivestreamLinkHighlightEvent>
}
