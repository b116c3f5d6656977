/*
 * Outcome of questionInteract: Success, or a Failure for no connection, timeout, or an unknown
 * error carrying a cause text.
 */
package com.zendevia.channelconn.question

interface LivestreamQuestionInteractResult {
    object Success : LivestreamQuestionInteractResult

    interface Failure : LivestreamQuestionInteractResult {
        object NoConnection : Failure

        object TimeOut : Failure

        data class UnknownError(val cause: String) : Failure
    }
}
