/*
 * Handles entity traffic on a channel: it exposes one flow of highlight events and one of
 * enable/disable toggles, both built over the same message stream, and it sends viewer
 * interactions. The companion holds the event-type lists the collectors filter on and the shared
 * parsers that turn raw payload maps into LivestreamEntity values and poll tallies.
 * sendInteraction builds an "interaction" message, sends it and maps the send outcome onto an
 * InteractResult.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.MessageSender
import com.zendevia.channelconn.internal.SendMessageSuccess
import com.zendevia.channelconn.internal.SendMessageWebSocketFailure
import com.zendevia.channelconn.internal.SendNoConnection
import com.zendevia.channelconn.internal.SendTimeOut
import com.zendevia.channelconn.poll.LivestreamPollTally

internal class LivestreamEntityHandler(
    messageObservable: MessageObservable,
    private val messageSender: MessageSender
) {

    /**
     * Both flows read the same messageFlow, so one incoming message can reach both collectors.
     */
    val highlightFlow = HighlightEventFlow(
        messageObservable.messageFlow,
        this
    )

    val toggleFlow = ToggleEventFlow(
        messageObservable.messageFlow,
        this
    )

    suspend fun sendInteraction(
        interactionId: String,
        value: String,
        email: String?,
        name: String?
    ): InteractResult {
        val payload = mutableMapOf<String, Any>()
        payload["interaction_id"] = interactionId
        payload["value"] = value
        if (email != null) {
            payload["email"] = email
        }
        if (name != null) {
            payload["name"] = name
        }
        // toMap gives the message a read-only copy of the mutable payload.
        val message = LivestreamMessage("interaction", payload.toMap(), null)
        return when (val result = messageSender.sendMessage(message)) {
            is SendMessageSuccess -> InteractionSuccess
            is SendMessageWebSocketFailure -> InteractionUnknownError(result.cause)
            is SendNoConnection -> InteractionNoConnection
            is SendTimeOut -> TimeOutResult
        }
    }

    companion object {
        val highlightEventTypes = listOf(
            "giveaway_collection",
            "highlight_entity",
            "unhighlight_entity",
            "phx_reply",
        )

        /**
         * phx_reply is in both lists, so a single reply can produce both a highlight reset and a
         * toggle reset.
         */
        val toggleEventTypes = listOf(
            "disable_entity",
            "enable_entity",
            "phx_reply",
        )

        /**
         * Scales the number by 1000 and truncates; 12.5 gives 12500 and 1.2345 gives 1234, while a
         * missing or non-numeric value gives null.
         */
        fun parseElapsedTime(map: Map<*, *>): Long? =
            (map["elapsed_time"] as? Number)?.let { (it.toDouble() * 1000).toLong() }

        fun parseEntity(map: Map<*, *>, elapsedTime: Long?): LivestreamEntity? {
            // entity_id and entity_type are cast without a safe cast, so a missing or non-string
            // value throws; only an unrecognised type string returns null.
            val entityId = map["entity_id"] as String
            return when (map["entity_type"] as String) {
                "giveaway" -> {
                    // The winners cast is unchecked, so the list's elements are not verified to be
                    // strings here.
                    LivestreamEntity.GiveawayEntity(
                        entityId,
                        map["winners"] as? List<String>,
                        elapsedTime
                    )
                }
                "product" -> LivestreamEntity.ProductEntity(entityId, elapsedTime)
                "link" -> LivestreamEntity.LinkEntity(entityId, elapsedTime)
                "question" -> LivestreamEntity.QuestionEntity(entityId, elapsedTime)
                "trivia_giveaway" -> LivestreamEntity.TriviaGiveawayEntity(
                    entityId,
                    map["winners"] as? List<String>,
                    elapsedTime
                )
                "trivia_giveaway_answers" -> LivestreamEntity.TriviaGiveawayRevealAnswerEntity(
                    entityId,
                    elapsedTime
                )
                "trivia_giveaway_questions" -> LivestreamEntity.TriviaGiveawayQuestionEntity(
                    entityId,
                    elapsedTime
                )
                "poll" -> {
                    LivestreamEntity.PollEntity(
                        entityId,
                        parsePollTally(map),
                        elapsedTime
                    )
                }
                else -> null
            }
        }

        private fun parsePollTally(map: Map<*, *>): LivestreamPollTally? {
            val tally = map["tally"] as? Map<*, *> ?: return null
            // total stays 0 if the tally has no "total" key.
            var total = 0
            // The "total" key carries the overall count; every other key is an option
            val options = tally
                .mapNotNull { tallyGroup ->
                    val key = tallyGroup.key as String
                    // Every tally value must be a Number, or the cast throws; a tally of
                    // {"total":5,"a":3,"b":2} gives options {a=3, b=2} and total 5.
                    val value = (tallyGroup.value as Number).toInt()
                    when (key) {
                        "total" -> {
                            total = value
                            null
                        }
                        else -> key to value
                    }
                }
                .toMap()

            return LivestreamPollTally(
                options,
                total
            )
        }
    }
}
