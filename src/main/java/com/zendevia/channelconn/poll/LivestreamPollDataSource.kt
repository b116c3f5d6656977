/*
 * Streams poll highlight events, an initial list of polls and each new poll as separate flows, and
 * submits a chosen option.
 */
package com.zendevia.channelconn.poll

import kotlinx.coroutines.flow.Flow

internal interface LivestreamPollDataSource {
    val pollHighlightEventFlow: Flow<LivestreamPollHighlightEvent>
    val initialPollsFlow: Flow<List<LivestreamPoll>>
    val newPollFlow: Flow<LivestreamPoll>

    /**
     * The result is nullable, so callers must handle null.
     */
    suspend fun pollInteract(
        id: String,
        selectedOption: String
    ): LivestreamPollInteractResult?
}
