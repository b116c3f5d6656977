/*
 * Turns raw livestream messages into poll data for callers. The three public flows are built once
 * at construction; each wraps a shared upstream (the message flow for new and initial polls, the
 * entity handler's highlight flow for highlights) and receives this instance. Voting goes through
 * the entity handler, and its result is translated into the public interaction result. The
 * companion's parsePoll converts one decoded message map into a poll, or returns null for any
 * interaction type other than poll.
 */
package com.zendevia.channelconn.internal.poll

import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.entity.InteractionNoConnection
import com.zendevia.channelconn.internal.entity.InteractionSuccess
import com.zendevia.channelconn.internal.entity.InteractionUnknownError
import com.zendevia.channelconn.internal.entity.LivestreamEntityHandler
import com.zendevia.channelconn.internal.entity.TimeOutResult
import com.zendevia.channelconn.poll.LivestreamPoll
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.poll.LivestreamPollHighlightEvent
import com.zendevia.channelconn.poll.LivestreamPollInteractResult
import com.zendevia.channelconn.poll.LivestreamPollOption
import com.zendevia.channelconn.poll.LivestreamPollTally
import com.zendevia.common.player.LivestreamPlayerVersion
import kotlinx.coroutines.flow.Flow

internal class LivestreamPollDataSourceImpl(
    internal val version: LivestreamPlayerVersion,
    messageObservable: MessageObservable,
    private val entityHandler: LivestreamEntityHandler,
) : LivestreamPollDataSource {
    override val newPollFlow: Flow<LivestreamPoll> = NewPollFlow(messageObservable.messageFlow, this)
    override val initialPollsFlow: Flow<List<LivestreamPoll>> = InitialPollsFlow(messageObservable.messageFlow, this)
    override val pollHighlightEventFlow: Flow<LivestreamPollHighlightEvent> = PollHighlightFlow(entityHandler.highlightFlow, this)

    override suspend fun pollInteract(pollId: String, optionId: String): LivestreamPollInteractResult {
        // Only the poll and option ids are sent, with the other two arguments passed as null; each
        // handler outcome maps to one public result, and an unknown error keeps its cause.
        return when (val response = entityHandler.sendInteraction(pollId, optionId, null, null)) {
            InteractionSuccess -> LivestreamPollInteractResult.Success
            InteractionNoConnection -> LivestreamPollInteractResult.Failure.NoConnection
            TimeOutResult -> LivestreamPollInteractResult.Failure.TimeOut
            is InteractionUnknownError -> LivestreamPollInteractResult.Failure.UnknownError(response.cause)
        }
    }

    companion object {
        fun parsePoll(map: Map<*, *>): LivestreamPoll? {
            // Every field read in this function is cast with as, so a missing or wrongly typed
            // interaction_type, id, prompt, tally, options or option text throws instead of
            // returning null.
            val type = map["interaction_type"] as String
            return if(type == "poll") {
                val tallyObject = map["tally"] as Map<String, Number>
                var total = 0
                // Splits the tally map: the total key sets total and is dropped, and the other
                // keys become option counts. For example, {a=3, b=2, total=5} gives optionTally
                // {a=3, b=2} and total 5; with no total key, total stays 0.
                val totalMap = tallyObject.mapNotNull {
                    if(it.key == "total") {
                        total = it.value.toInt()
                        null
                    } else {
                        Pair(it.key, it.value.toInt())
                    }
                }.toMap()

                LivestreamPoll(
                    id = map["id"] as String,
                    prompt = map["prompt"] as String,
                    options = (map["options"] as List<Map<String, Any?>>).map {
                        LivestreamPollOption(it["text"] as String)
                    },
                    tally = LivestreamPollTally(
                        optionTally = totalMap,
                        total = total,
                    )
                )
            } else {
                null
            }
        }
    }
}
