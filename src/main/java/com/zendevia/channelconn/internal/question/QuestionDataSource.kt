/*
 * Derives question data from the shared message stream and question highlight events from the
 * entity handler, and sends answers through the same handler. Each public flow maps its source
 * with mapNotNull, so a parser that returns null simply drops that item. Highlight handling
 * depends on the player version: under V2 only events about question entities come through, while
 * other versions turn events about anything else into a ResetEvent with a null argument.
 */
package com.zendevia.channelconn.internal.question

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.entity.EntityEvent
import com.zendevia.channelconn.internal.entity.HighlightResetEvent
import com.zendevia.channelconn.internal.entity.HighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.HighlightedEvent
import com.zendevia.channelconn.internal.entity.InteractionNoConnection
import com.zendevia.channelconn.internal.entity.InteractionSuccess
import com.zendevia.channelconn.internal.entity.InteractionUnknownError
import com.zendevia.channelconn.internal.entity.LaunchedEntitiesEvent
import com.zendevia.channelconn.internal.entity.LaunchedEvent
import com.zendevia.channelconn.internal.entity.LivestreamEntityHandler
import com.zendevia.channelconn.internal.entity.TimeOutResult
import com.zendevia.channelconn.internal.entity.UnHighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEvent
import com.zendevia.channelconn.question.LivestreamQuestion
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.question.LivestreamQuestionHighlightEvent
import com.zendevia.channelconn.question.LivestreamQuestionInteractResult
import com.zendevia.common.player.LivestreamPlayerVersion
import kotlinx.coroutines.flow.mapNotNull

internal class QuestionDataSource(
    private val version: LivestreamPlayerVersion,
    messageObservable: MessageObservable,
    private val entityHandler: LivestreamEntityHandler
) : LivestreamQuestionDataSource {

    private val messageFlow = messageObservable.messageFlow

    /**
     * Only create_interaction messages whose "interaction" value is a map reach parseQuestion, and
     * interactions of other types give null and are skipped.
     */
    override val newQuestionFlow = messageFlow.mapNotNull(::parseNewQuestions)

    /**
     * Emits for phx_reply messages whose status is not "error"; a missing or non-list
     * "interactions" value emits nothing, while an empty list, or one holding only non-question
     * interactions, emits an empty list.
     */
    override val initialQuestionsFlow = messageFlow.mapNotNull(::parseInitialQuestions)

    override val questionHighlightEventFlow = entityHandler.highlightFlow.mapNotNull(::parseQuestionEntityEvent)

    override suspend fun questionInteract(questionId: String, option: String, email: String?): LivestreamQuestionInteractResult {
        // The fourth argument is always null here, and each of the four handler result kinds maps
        // to exactly one question result, keeping the cause for unknown errors.
        return when (val result = entityHandler.sendInteraction(questionId, option, email, null)) {
            is InteractionSuccess -> LivestreamQuestionInteractResult.Success
            is InteractionNoConnection -> LivestreamQuestionInteractResult.Failure.NoConnection
            is TimeOutResult -> LivestreamQuestionInteractResult.Failure.TimeOut
            is InteractionUnknownError -> LivestreamQuestionInteractResult.Failure.UnknownError(result.cause)
        }
    }

    private fun parseNewQuestions(message: LivestreamMessage): LivestreamQuestion? =
        if (message.eventType == "create_interaction") {
            (message.payload["interaction"] as? Map<*, *>)?.let(QuestionDataSource::parseQuestion)
        } else null

    private fun parseInitialQuestions(message: LivestreamMessage): List<LivestreamQuestion>? =
        if (message.eventType in eventNames && message.eventType == "phx_reply" && message.status != "error") {
            (message.payload["interactions"] as? List<*>)
                ?.mapNotNull { parseQuestion(it as Map<*, *>) }
        } else null

    private fun parseQuestionEntityEvent(value: EntityEvent): LivestreamQuestionHighlightEvent? =
        when (value) {
            is HighlightedEvent ->
                if (value.entity is LivestreamEntity.QuestionEntity) {
                    LivestreamQuestionHighlightEvent.SingleEvent.Highlighted(
                        questionEntity = value.entity,
                        elapsedTime = value.elapsedTime
                    )
                } else if (version != LivestreamPlayerVersion.V2) {
                    LivestreamQuestionHighlightEvent.ResetEvent(null)
                } else null

            is UnHighlightedEvent ->
                if (value.entity is LivestreamEntity.QuestionEntity) {
                    LivestreamQuestionHighlightEvent.SingleEvent.UnHighlighted(
                        questionEntity = value.entity,
                        elapsedTime = value.elapsedTime
                    )
                } else if (version != LivestreamPlayerVersion.V2) {
                    LivestreamQuestionHighlightEvent.ResetEvent(null)
                } else null

            is HighlightResetEvent -> {
                // Only the first question among the highlighted entities is reported; with a
                // product, question A and question B highlighted, the result is ResetEvent(A,
                // null).
                val questionEntity = value.highlightedEntities
                    .filterIsInstance<LivestreamEntity.QuestionEntity>()
                    .firstOrNull()

                when {
                    questionEntity != null -> LivestreamQuestionHighlightEvent.ResetEvent(questionEntity, null)
                    version != LivestreamPlayerVersion.V2 -> LivestreamQuestionHighlightEvent.ResetEvent(null)
                    else -> null
                }
            }

            is LaunchedEvent, is HighlightedEntitiesEvent, is UnHighlightedEntitiesEvent, is LaunchedEntitiesEvent ->
                if (version != LivestreamPlayerVersion.V2) {
                    LivestreamQuestionHighlightEvent.ResetEvent(null)
                } else null
        }

    companion object {
        private val eventNames = listOf("phx_reply")

        fun parseQuestion(questionsData: Map<*, *>): LivestreamQuestion? {
            // interaction_type, id and prompt are cast with as, so a missing or non-string value
            // throws instead of returning null; any type other than "question" gives null.
            val interactionType = questionsData["interaction_type"] as String
            return if (interactionType == "question") {
                val id = questionsData["id"] as String
                val question = questionsData["prompt"] as String
                // collect_email counts as required only for the string "required" in any letter
                // case; any other value or a missing key means false.
                val isEmailRequired = (questionsData["collect_email"] as? String)?.equals("required", ignoreCase = true) ?: false
                val termsAndConditionsUrl = questionsData["terms_and_conditions_url"] as? String
                // Accepts a real Boolean or a string read with toBoolean, which is true only for
                // "true" ignoring case, so "TRUE" gives true, "yes" gives false, and a missing key
                // gives false.
                val isTncRequired = (questionsData["terms_acceptance_required"] as? Boolean)
                    ?: (questionsData["terms_acceptance_required"] as? String)?.toBoolean()
                    ?: false

                LivestreamQuestion(id, question, isEmailRequired, termsAndConditionsUrl, isTncRequired)
            } else null
        }
    }
}
