/*
 * Holds one trivia question with its options, and its prompt may be null.
 */
package com.zendevia.channelconn.triviagiveaway

data class LivestreamTriviaGiveawayQuestion(
    val id: String,
    val options: List<LivestreamTriviaGiveawayQuestionOption>,
    val prompt: String?
)
