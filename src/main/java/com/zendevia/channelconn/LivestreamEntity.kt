/*
 * Models the kinds of items a livestream can carry as a closed set of data classes that share an
 * id and an optional elapsed time. Because the interface is sealed, a when over its subtypes can
 * be exhaustive without an else branch.
 */
package com.zendevia.channelconn

import com.zendevia.channelconn.poll.LivestreamPollTally

sealed interface LivestreamEntity {

    val id: String
    /**
     * Every subtype defaults this to null, so callers may leave it out.
     */
    val elapsedTime: Long?

    data class PollEntity(
        override val id: String,
        val tally: LivestreamPollTally?,
        override val elapsedTime: Long? = null
    ) : LivestreamEntity

    data class QuestionEntity(
        override val id: String,
        override val elapsedTime: Long? = null
    ) : LivestreamEntity

    data class LinkEntity(
        override val id: String,
        override val elapsedTime: Long? = null
    ) : LivestreamEntity

    /**
     * A null winners list and an empty one are different values under data class equality.
     */
    data class GiveawayEntity(
        override val id: String,
        val winners: List<String>?,
        override val elapsedTime: Long? = null
    ) : LivestreamEntity

    data class ProductEntity(
        override val id: String,
        override val elapsedTime: Long? = null
    ) : LivestreamEntity

    data class TriviaGiveawayQuestionEntity(
        override val id: String,
        override val elapsedTime: Long? = null
    ) : LivestreamEntity

    data class TriviaGiveawayRevealAnswerEntity(
        override val id: String,
        override val elapsedTime: Long? = null
    ) : LivestreamEntity

    /**
     * This has the same fields as GiveawayEntity, but data class equality also compares the class,
     * so the two never compare equal.
     */
    data class TriviaGiveawayEntity(
        override val id: String,
        val winners: List<String>?,
        override val elapsedTime: Long? = null
    ) : LivestreamEntity
}
