package com.zendevia.channelconn.internal.viewcount

import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.channelconn.viewercount.LivestreamViewerCountEvent
import kotlinx.coroutines.flow.Flow

internal class ViewerCountDataSourceImpl(messageObservable: MessageObservable) :
    LivestreamViewerCountDataSource {

    // Message types that the viewer count event flow handles.
    val relevantMessageTypes = listOf(
        "join_batch",
        "phx_reply"
    )

    // Both flows are built once from the controller's message flow.
    private val enabledFlow =
        ViewerCountEnabledFlow(messageObservable.messageFlow, this)

    /**
     * relevantMessageTypes is declared above both flows, so it is initialized before this is
     * handed to the mapping functions.
     */
    private val eventFlow =
        ViewerCountEventFlow(messageObservable.messageFlow, this)

    override val viewerCountEnabledFlow: Flow<Boolean>
            get() = enabledFlow

    override val viewerCountEventFlow: Flow<LivestreamViewerCountEvent>
            get() = eventFlow
}
