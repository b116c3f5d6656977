/*
 * Giveaway interaction outcome: Success, or a Failure of timeout, no connection or unknown error
 * with a cause string.
 */
package com.zendevia.channelconn.giveaway

sealed interface LivestreamGiveawayInteractResult {
    object Success : LivestreamGiveawayInteractResult
    sealed interface Failure : LivestreamGiveawayInteractResult {
        object TimeOut : Failure
        object NoConnection : Failure
        data class UnknownError(val cause: String) : Failure
    }
}
