package com.zendevia.channelconn.internal

/**
 * Sends one message over the connection and reports how the server answered.
 */
internal interface MessageSender {
    suspend fun sendMessage(message: LivestreamMessage): SendResult
}
