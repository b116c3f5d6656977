package com.zendevia.channelconn.giveaway

import kotlinx.coroutines.flow.Flow

/**
 * Giveaways that existed before subscribing arrive as one list; later ones arrive one at a time.
 * The interact result can be null.
 */
interface LivestreamGiveawayDataSource {

    /**
     * New giveaways that are published to the stream while the livestream is active
     */
    val newGiveawayFlow: Flow<LivestreamGiveaway>

    /**
     * The giveaways which were already present in the livestream before the user subscribed
     */
    val initialGiveawaysFlow: Flow<List<LivestreamGiveaway>>

    /**
     * Highlight events for giveaways.
     */
    val giveawayHighlightEventFlow: Flow<LivestreamGiveawayHighlightEvent>

    /**
     * User interacts with the giveaway with the given id, entering with an e-mail and a name.
     */
    suspend fun giveawayInteract(id: String, email: String, name: String): LivestreamGiveawayInteractResult?
}
