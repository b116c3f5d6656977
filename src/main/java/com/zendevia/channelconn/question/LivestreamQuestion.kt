package com.zendevia.channelconn.question

/**
 * Question shown during a livestream.
 */
data class LivestreamQuestion(
    val id: String,
    val prompt: String,
    val isEmailRequired: Boolean,
    val termsAndConditions: String?,
    val termsAcceptanceRequired: Boolean = false,
)
