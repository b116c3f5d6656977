/*
 * Turns a successful reply message into the batch of link interactions it lists, acting as a
 * collector on the raw message flow. Messages that are not replies, carry an error status or lack
 * an interactions list produce nothing, while a matching reply emits exactly one list.
 */
package com.zendevia.channelconn.internal.link

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.link.LivestreamLink
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the "link" interactions of a non-error "phx_reply" message downstream as a list.
 * @param dataSource the link data source this collector belongs to
 * */
internal class InteractionsReplyFilter(
    private val downstream: FlowCollector<List<LivestreamLink>>,
    private val dataSource: DefaultLinkDataSource,
) : FlowCollector<LivestreamMessage> {

    override suspend fun emit(value: LivestreamMessage) {
        var linkList: ArrayList<LivestreamLink>? = null
        // Both the replyEvents list and the literal "phx_reply" must match, so adding another type
        // to replyEvents alone does not admit it here.
        if (DefaultLinkDataSource.replyEvents.contains(value.eventType) &&
            value.eventType == "phx_reply" &&
            value.status != "error"
        ) {
            val interactions = value.payload["interactions"] as? List<Map<String, Any?>>
            if (interactions != null) {
                linkList = arrayListOf<LivestreamLink>()
                for (interaction in interactions) {
                    val interactionType = interaction["interaction_type"] as String
                    var link: LivestreamLink? = null
                    if (interactionType == "link") {
                        link = LivestreamLink(
                            id = interaction["id"] as String,
                            prompt = interaction["prompt"] as String,
                            url = interaction["interactive_url"] as String?
                        )
                    }
                    if (link != null) {
                        linkList.add(link)
                    }
                }
            }
        }
        // A reply whose interactions hold no links still emits an empty list, unlike a missing
        // interactions entry, which emits nothing.
        if (linkList != null) {
            downstream.emit(linkList)
        }
    }
}
