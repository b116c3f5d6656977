package com.zendevia.channelconn.product

import kotlinx.coroutines.flow.Flow

/**
 * Product lists, highlight events and disable events arrive as separate flows, collected
 * independently.
 */
interface LivestreamProductDataSource {
    // List of products
    val productsFlow: Flow<List<LivestreamProduct>>

    // Product highlights events
    val productHighlightEventFlow: Flow<LivestreamProductHighlightEvent>

    // Products disable event
    val productDisableEventFlow: Flow<LivestreamProductDisableEvent>
}
