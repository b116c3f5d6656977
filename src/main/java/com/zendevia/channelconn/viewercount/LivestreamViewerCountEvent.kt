/*
 * Defines viewer-count events as a sealed pair, Update and Reset, each carrying a count, so `when`
 * branches can be exhaustive.
 */
package com.zendevia.channelconn.viewercount

internal sealed interface LivestreamViewerCountEvent {
    val viewerCount: Int

    data class Update(override val viewerCount: Int) : LivestreamViewerCountEvent
    data class Reset(override val viewerCount: Int) : LivestreamViewerCountEvent
}
