/*
 * Adapts a shared message stream and the entity handler into the giveaway data source. New and
 * initial giveaways are built from the message flow, and highlight events from the handler's
 * highlightFlow; each flow wrapper is given this instance. Interactions go through the handler,
 * and its result kinds are mapped onto public success or failure results. The companion turns a
 * raw payload map into a giveaway.
 */
package com.zendevia.channelconn.internal.giveaway

import com.zendevia.channelconn.giveaway.LivestreamGiveaway
import com.zendevia.channelconn.giveaway.LivestreamGiveawayDataSource
import com.zendevia.channelconn.giveaway.LivestreamGiveawayInteractResult
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.entity.InteractionNoConnection
import com.zendevia.channelconn.internal.entity.InteractionSuccess
import com.zendevia.channelconn.internal.entity.InteractionUnknownError
import com.zendevia.channelconn.internal.entity.LivestreamEntityHandler
import com.zendevia.channelconn.internal.entity.TimeOutResult
import kotlinx.coroutines.flow.Flow

internal class GiveawayDataSourceImpl(
    messageObservable: MessageObservable,
    private val entityHandler: LivestreamEntityHandler
) : LivestreamGiveawayDataSource {

    /**
     * Read once at construction so that both giveaway flows wrap the same stream.
     */
    private val messageFlow = messageObservable.messageFlow

    override val newGiveawayFlow: Flow<LivestreamGiveaway> = NewGiveawayFlow(messageFlow, this)

    override val initialGiveawaysFlow: Flow<List<LivestreamGiveaway>> = InitialGiveawaysFlow(messageFlow, this)

    override val giveawayHighlightEventFlow =
        GiveawayHighlightFlow(entityHandler.highlightFlow, this)

    override suspend fun giveawayInteract(
        id: String,
        email: String,
        name: String
    ): LivestreamGiveawayInteractResult {
        // Each of the four handled result kinds maps to exactly one public result, and an unknown
        // error passes its cause through unchanged.
        return when (val result = entityHandler.sendInteraction(id, "", email, name)) {
            is InteractionSuccess -> LivestreamGiveawayInteractResult.Success
            is InteractionNoConnection -> LivestreamGiveawayInteractResult.Failure.NoConnection
            is TimeOutResult -> LivestreamGiveawayInteractResult.Failure.TimeOut
            is InteractionUnknownError -> LivestreamGiveawayInteractResult.Failure.UnknownError(result.cause)
        }
    }

    companion object {
        val replyEvents = listOf("phx_reply")

        fun parseGiveaway(map: Map<*, *>): LivestreamGiveaway? {
            // A missing or non-string interaction_type throws here instead of returning null; only
            // "giveaway" builds a value, and any other type gives null.
            val interactionType = map["interaction_type"] as String
            return if (interactionType == "giveaway") {
                // id, prompt and celebration emoji are required: a missing or non-string value
                // throws rather than skipping the giveaway.
                val id = map["id"] as String
                val question = map["prompt"] as String
                val celebrationEmoji = map["giveaway_celebration_emoji"] as String
                // The count is read as a Double and truncated, so 3.0 gives 3 and 2.7 gives 2; a
                // missing or non-Double value falls back to 1.
                val winnerCount = (map["giveaway_winners_count"] as? Double)?.toInt() ?: 1
                // Optional fields become null when they are absent or are not strings.
                val description = map["giveaway_description"] as? String
                val legalLinkUrl = map["terms_and_conditions_url"] as? String
                // The flag may arrive either as a boolean or as a "true"/"false" string
                val legalAccepted = map["terms_acceptance_required"] as? Boolean
                    ?: (map["terms_acceptance_required"] as? String)?.toBoolean() ?: false

                LivestreamGiveaway(
                    id = id,
                    prompt = question,
                    description = description,
                    giveawayCelebrationEmoji = celebrationEmoji,
                    winnersCount = winnerCount,
                    termsAndConditions = legalLinkUrl,
                    termsAcceptanceRequired = legalAccepted
                )
            } else {
                null
            }

        }
    }
}
