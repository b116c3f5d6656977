/*
 * Turns raw livestream messages into link objects, acting as a collector on a message flow. Only a
 * create_interaction event whose interaction map has type "link" produces a LivestreamLink for the
 * downstream collector. Every other message is dropped.
 */
package com.zendevia.channelconn.internal.link

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.link.LivestreamLink
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a [LivestreamLink] downstream for each "create_interaction" message whose interaction type is "link".
 * @param dataSource the link data source this collector belongs to
 * */
internal class CreateInteractionFilter(
    private val downstream: FlowCollector<LivestreamLink>,
    private val dataSource: DefaultLinkDataSource,
) : FlowCollector<LivestreamMessage> {

    override suspend fun emit(value: LivestreamMessage) {
        var link: LivestreamLink? = null
        if (value.eventType == "create_interaction") {
            val interactionData = value.payload["interaction"]
            if (interactionData != null && interactionData is Map<*, *>) {
                // interaction_type must be a non-null String. A missing key or another type makes
                // this cast throw, so emit ends with an exception.
                val interactionType = interactionData["interaction_type"] as String
                if (interactionType == "link") {
                    // id and prompt are required strings in the same way, while a missing
                    // interactive_url just gives a null url.
                    link = LivestreamLink(
                        id = interactionData["id"] as String,
                        prompt = interactionData["prompt"] as String,
                        url = interactionData["interactive_url"] as String?
                    )
                }
            }
        }
        if (link != null) {
            downstream.emit(link)
        }
    }
}
