/*
 * Builds a chat message payload from a message UUID, the text and an optional elapsed time and
 * latency, then sends it through the injected MessageSender. The sender's result is mapped
 * one-to-one onto the public LivestreamChatSendResult, so callers see success, no connection,
 * timeout or an unknown error carrying the socket failure's cause.
 */
package com.zendevia.channelconn.internal.chat

import com.zendevia.channelconn.chat.LivestreamChatSendResult
import com.zendevia.channelconn.chat.ReplayChatMessageSender
import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.internal.MessageSender
import com.zendevia.channelconn.internal.SendMessageSuccess
import com.zendevia.channelconn.internal.SendMessageWebSocketFailure
import com.zendevia.channelconn.internal.SendNoConnection
import com.zendevia.channelconn.internal.SendTimeOut
import java.util.UUID

internal class LivestreamReplayChatSender(
    private val messageSender: MessageSender
) : ReplayChatMessageSender {

    override suspend fun sendChatMessage(
        uuid: UUID,
        text: String,
        elapsedTime: Double?,
        latency: Double?
    ): LivestreamChatSendResult {
        val payload = mutableMapOf<String, Any>()
        payload["text"] = text
        payload["message_id"] = uuid
        // Optional fields are left out of the map rather than stored as null, because the map's
        // value type is the non-null Any.
        if (elapsedTime != null) {
            payload["elapsed_time"] = elapsedTime
        }
        if (latency != null) {
            payload["latency"] = latency
        }
        val message = LivestreamMessage("message", payload, null)
        // The when has no else branch, so as an expression it compiles only because these four
        // cases cover every send result.
        return when (val result = messageSender.sendMessage(message)) {
            is SendMessageSuccess -> LivestreamChatSendResult.Success
            is SendMessageWebSocketFailure -> {
                LivestreamChatSendResult.Failure.UnknownError(result.cause)
            }
            is SendNoConnection -> {
                LivestreamChatSendResult.Failure.NoConnection
            }
            is SendTimeOut -> {
                LivestreamChatSendResult.Failure.TimeOut
            }
        }
    }
}
