/*
 * Exposes three streams of trivia giveaway data and turns a raw payload map into a giveaway model.
 * The new-giveaway and initial-giveaways flows both read the same message flow, while the
 * highlight flow reads the entity handler's highlight flow. Each of the three wrappers is given
 * this instance. The companion parser can be called without an instance: it returns null for any
 * other interaction type, and otherwise fills every optional field with a default.
 */
package com.zendevia.channelconn.internal.triviagiveaway

import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.entity.LivestreamEntityHandler
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveaway
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayDataSource
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayHighlightEvent
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayQuestion
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayQuestionOption
import kotlinx.coroutines.flow.Flow

internal class TriviaGiveawayDataSourceImpl(
    messageObservable: MessageObservable,
    entityHandler: LivestreamEntityHandler
) : LivestreamTriviaGiveawayDataSource {

    /**
     * The message flow is read once at construction, so both message-based flows below share the
     * same source.
     */
    private val messageFlow = messageObservable.messageFlow

    override val newTriviaGiveawayFlow: Flow<LivestreamTriviaGiveaway> = NewTriviaGiveawayFlow(messageFlow, this)

    override val initialTriviaGiveawaysFlow: Flow<List<LivestreamTriviaGiveaway>> = InitialTriviaGiveawaysFlow(messageFlow, this)

    /**
     * Highlight events come from the entity handler rather than from the socket message flow.
     */
    override val triviaGiveawayHighlightEventFlow: Flow<LivestreamTriviaGiveawayHighlightEvent> = TriviaGiveawayHighlightFlow(
        entityHandler.highlightFlow,
        this
    )

    companion object {

        val replyEvents: List<String> = listOf("phx_reply")

        // Precondition: interaction_type must be a String; a missing or non-string value throws
        // instead of returning null.
        fun parseTriviaGiveaway(map: Map<String, Any?>): LivestreamTriviaGiveaway? {
            val interactionType = map["interaction_type"] as String
            if (interactionType != "trivia_giveaway") {
                return null
            }

            // The id, prompt and celebration emoji use hard casts, so a payload missing any of
            // them throws rather than giving a partial giveaway.
            val triviaGiveawayId = map["id"] as String
            val triviaGiveawayPrompt = map["prompt"] as String
            val celebrationEmoji = map["giveaway_celebration_emoji"] as String
            // Only a Double is accepted here and it is truncated, so 3.0 gives 3 and 2.9 gives 2;
            // a missing value, or one of another number type such as Int, gives 1.
            val giveawayWinnersCount = (map["giveaway_winners_count"] as? Double)?.toInt() ?: 1
            val giveawayDescription = map["giveaway_description"] as? String
            val tcsUrl = map["terms_and_conditions_url"] as? String
            // Accepts a real Boolean or the string "true" in any letter case, so "TRUE" gives
            // true; "yes", a number or a missing key all give false.
            val termsAcceptanceRequired = when (val value = map["terms_acceptance_required"]) {
                is Boolean -> value
                is String -> value.equals("true", ignoreCase = true)
                else -> false
            }

            // The cast checks only that option_sets is a List, not what its elements are, so a
            // non-map element fails later, inside the map call.
            @Suppress("UNCHECKED_CAST")
            val optionSetsMapList = map["option_sets"] as? List<Map<String, *>>
            val triviaQuestions = optionSetsMapList?.map { optionSet ->

                val id = optionSet["id"] as String
                // Each option set must carry a String id, but its prompt may be absent.
                val prompt = optionSet["prompt"] as? String

                // Missing options give a question with no options; each option must have text, and
                // a missing or non-boolean is_correct counts as false.
                @Suppress("UNCHECKED_CAST")
                val options = (optionSet["options"] as? List<Map<String, *>>)?.map { optionMap ->
                    LivestreamTriviaGiveawayQuestionOption(
                        text = optionMap["text"] as String,
                        confetti = optionMap["confetti"] as? String,
                        isCorrect = optionMap["is_correct"] as? Boolean ?: false
                    )
                } ?: emptyList()

                LivestreamTriviaGiveawayQuestion(
                    id = id,
                    options = options,
                    prompt = prompt
                )
            } ?: emptyList()

            return LivestreamTriviaGiveaway(
                id = triviaGiveawayId,
                prompt = triviaGiveawayPrompt,
                description = giveawayDescription,
                giveawayCelebrationEmoji = celebrationEmoji,
                winnersCount = giveawayWinnersCount,
                termsAndConditions = tcsUrl,
                termsAcceptanceRequired = termsAcceptanceRequired,
                questions = triviaQuestions
            )
        }
    }
}
