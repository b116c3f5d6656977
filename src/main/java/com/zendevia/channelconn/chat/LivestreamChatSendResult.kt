package com.zendevia.channelconn.chat

/**
 * Sealed at both levels, so a when can match Success, Failure as a whole, or each failure; only
 * UnknownError carries a cause.
 */
public sealed interface LivestreamChatSendResult {

    /**
     * Success response after sending a chat message.
     */
    public object Success: LivestreamChatSendResult

    /**
     * Failure response after sending a chat message.
     */
    public sealed interface Failure: LivestreamChatSendResult {

        /**
         * Failure response after sending a chat message indicating that connection to WebSocket is missing.
         */
        public object NoConnection: Failure

        /**
         * Failure response after sending a chat message indicating timed out response from the WebSocket.
         */
        public object TimeOut: Failure

        /**
         * Failure response after sending a chat message indicating that some unknown error has occurred.
         */
        public data class UnknownError(public val cause: String): Failure
    }
}
