/*
 * Outcome of a giveaway interaction: success or one of three failures, where only UnknownError
 * carries a cause string.
 */
package com.zendevia.channelconn.triviagiveaway

sealed interface LivestreamTriviaGiveawayInteractResult {
    object Success : LivestreamTriviaGiveawayInteractResult
    sealed interface Failure : LivestreamTriviaGiveawayInteractResult {
        object NoConnection : Failure
        object TimeOut : Failure
        data class UnknownError(val cause: String) : Failure
    }
}
