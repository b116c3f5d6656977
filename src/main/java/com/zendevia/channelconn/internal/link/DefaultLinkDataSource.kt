/*
 * Assembles the three link flows from two sources. The observable's message flow feeds both the
 * new-link and initial-links flows, and the entity handler's highlight flow feeds the highlight
 * events. Each flow is also given this data source itself.
 */
package com.zendevia.channelconn.internal.link

import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.entity.LivestreamEntityHandler
import com.zendevia.channelconn.link.LivestreamLink
import com.zendevia.channelconn.link.LivestreamLinkDataSource
import com.zendevia.channelconn.link.LivestreamLinkHighlightEvent
import kotlinx.coroutines.flow.Flow

internal class DefaultLinkDataSource(
    messageObservable: MessageObservable,
    entityHandler: LivestreamEntityHandler,
) : LivestreamLinkDataSource {

    private val messageFlow = messageObservable.messageFlow

    override val newLinkFlow: Flow<LivestreamLink> =
        NewLinkFlow(messageFlow, this)

    override val initialLinksFlow: Flow<List<LivestreamLink>> =
        InitialLinksFlow(messageFlow, this)


    override val linkHighlightEventFlow: Flow<LivestreamLinkHighlightEvent> =
        LinkHighlightFlow(
            entityHandler.highlightFlow,
            this
        )

    companion object {
        // InteractionsReplyFilter only accepts event types listed here.
        val replyEvents = listOf("phx_reply")
    }
}
