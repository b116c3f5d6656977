/*
 * Supplies livestream questions as flows of new questions, the initial list and highlight events,
 * and suspends while an answer with optional email is submitted.
 */
package com.zendevia.channelconn.question

import kotlinx.coroutines.flow.Flow

internal interface LivestreamQuestionDataSource {

    val newQuestionFlow: Flow<LivestreamQuestion>

    val initialQuestionsFlow: Flow<List<LivestreamQuestion>>

    val questionHighlightEventFlow: Flow<LivestreamQuestionHighlightEvent>

    suspend fun questionInteract(
        id: String,
        answer: String,
        email: String?,
    ): LivestreamQuestionInteractResult
}
