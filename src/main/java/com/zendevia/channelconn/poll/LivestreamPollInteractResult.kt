/*
 * Models a poll interaction's outcome as Success or one of three Failure cases. The sealed types
 * let a `when` cover every case without an else branch.
 */
package com.zendevia.channelconn.poll

sealed interface LivestreamPollInteractResult {
    object Success : LivestreamPollInteractResult

    sealed interface Failure : LivestreamPollInteractResult {
        object NoConnection : Failure
        object TimeOut : Failure
        data class UnknownError(val cause: String) : Failure
    }
}
