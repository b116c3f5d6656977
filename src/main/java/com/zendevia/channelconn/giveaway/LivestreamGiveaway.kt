/*
 * Plain value describing one livestream giveaway, as emitted by the giveaway data source flows.
 */
package com.zendevia.channelconn.giveaway

data class LivestreamGiveaway(
    val id: String,
    val prompt: String,
    val description: String?,
    val giveawayCelebrationEmoji: String,
    val winnersCount: Int,
    val termsAndConditions: String?,
    val termsAcceptanceRequired: Boolean
)
