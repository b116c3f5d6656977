package com.zendevia.channelconn.triviagiveaway

/**
 * @param id - The unique identifier of the trivia giveaway.
 * @param prompt - The prompt text that introduces the trivia giveaway.
 * @param description - An optional description providing additional context for the trivia giveaway.
 * @param giveawayCelebrationEmoji - The emoji used to celebrate the giveaway.
 * @param winnersCount - The number of winners selected for the giveaway.
 * @param termsAndConditions: The terms and conditions associated with the trivia giveaway.
 * @param termsAcceptanceRequired: True if terms acceptance is required.
 * @param questions - The list of trivia questions
 */
public data class LivestreamTriviaGiveaway(
    val id: String,
    val prompt: String,
    val description: String?,
    val giveawayCelebrationEmoji: String,
    val winnersCount: Int,
    val termsAndConditions: String?,
    val termsAcceptanceRequired: Boolean,
    val questions: List<LivestreamTriviaGiveawayQuestion>,
)
