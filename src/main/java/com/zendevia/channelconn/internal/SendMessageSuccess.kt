/*
 * Send result wrapping the server's reply; toString labels it Success.
 */
package com.zendevia.channelconn.internal

public data class SendMessageSuccess(val responseMessage: LivestreamMessage) : SendResult {
    override fun toString(): String = "Success(responseMessage=$responseMessage)"
}
