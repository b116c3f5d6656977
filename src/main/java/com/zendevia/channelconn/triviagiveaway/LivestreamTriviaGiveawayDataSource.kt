package com.zendevia.channelconn.triviagiveaway

import kotlinx.coroutines.flow.Flow

/**
 * Represents a data source for livestream trivia giveaways.
 */
public interface LivestreamTriviaGiveawayDataSource {

    /**
     * A flow that emits the initial list of trivia giveaways.
     */
    public val initialTriviaGiveawaysFlow: Flow<List<LivestreamTriviaGiveaway>>

    /**
     * A flow that emits when a new trivia giveaway is created.
     */
    public val newTriviaGiveawayFlow: Flow<LivestreamTriviaGiveaway>

    /**
     * A flow that emits trivia giveaway highlight events.
     */
    public val triviaGiveawayHighlightEventFlow: Flow<LivestreamTriviaGiveawayHighlightEvent>
}
