/*
 * Declares a source of two flows: whether viewer counts are enabled, and the viewer-count events
 * themselves.
 */
package com.zendevia.channelconn.viewercount

import kotlinx.coroutines.flow.Flow

internal interface LivestreamViewerCountDataSource {
    val viewerCountEnabledFlow: Flow<Boolean>
    val viewerCountEventFlow: Flow<LivestreamViewerCountEvent>
}
