/*
 * Send failure carrying a readable cause and the server's error message, labelled
 * WebSocketFailure.
 */
package com.zendevia.channelconn.internal

public data class SendMessageWebSocketFailure(
    val cause: String,
    val responseMessage: LivestreamMessage,
) : SendResult {
    override fun toString(): String = "WebSocketFailure(cause=$cause, responseMessage=$responseMessage)"
}
