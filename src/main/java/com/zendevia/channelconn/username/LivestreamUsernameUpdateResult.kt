package com.zendevia.channelconn.username

/**
 * Represents a username update result
 */
sealed interface LivestreamUsernameUpdateResult {

    /**
     * Represents a result of username update  event
     */
    data class Success(
        val newUsername: String
    ) : LivestreamUsernameUpdateResult

    /**
     * Represents a result of username update failure event
     */
    sealed interface Failure : LivestreamUsernameUpdateResult {

        /**
         * TimeOut and NoConnection carry no data; UnknownError keeps a text cause for any other
         * failure.
         */
        object TimeOut : Failure

        object NoConnection : Failure

        data class UnknownError(
            val cause: String
        ) : Failure
    }
}
