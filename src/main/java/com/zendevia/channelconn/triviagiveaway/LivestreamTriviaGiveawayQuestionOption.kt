/*
 * Holds an option's text, an optional confetti string and a correctness flag.
 */
package com.zendevia.channelconn.triviagiveaway

/**
 * Equality compares all three fields, so options that differ only in confetti are unequal.
 */
data class LivestreamTriviaGiveawayQuestionOption(
    val text: String,
    val confetti: String?,
    val isCorrect: Boolean
)
