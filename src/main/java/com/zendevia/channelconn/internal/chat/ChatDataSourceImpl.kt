/*
 * Exposes chat state as three flows and sends chat messages through MessageSender. Each flow is
 * built from the same messageObservable.messageFlow and is given this instance. Sending wraps the
 * text in a LivestreamMessage and turns the sender's result into a LivestreamChatSendResult.
 */
package com.zendevia.channelconn.internal.chat

import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.LivestreamChatSendResult
import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.MessageSender
import com.zendevia.channelconn.internal.SendMessageSuccess
import com.zendevia.channelconn.internal.SendMessageWebSocketFailure
import com.zendevia.channelconn.internal.SendNoConnection
import com.zendevia.channelconn.internal.SendTimeOut
import com.zendevia.common.livestream.LivestreamMessageModerator
import kotlinx.coroutines.flow.Flow
import java.util.UUID

/**
 * Observe [MessageObservable] then provide
 * chat instances via [LivestreamChatDataSource] functions.
 * Please see its functions for more detail.
 */
internal class ChatDataSourceImpl(
    messageObservable: MessageObservable,
    private val messageSender: MessageSender
) : LivestreamChatDataSource {

    override val chatEnabledFlow = ChatEnabledFlow(messageObservable.messageFlow, this)

    override val chatEventFlow = ChatMessageFlow(messageObservable.messageFlow, this)

    /**
     * The setter is private, so only setChatControlled can swap this flow; until then it is the
     * flow built from the message stream.
     */
    override var chatControlled: Flow<LivestreamMessageModerator> = ChatModerationFlow(messageObservable.messageFlow, this)
        private set

    /**
     * Replaces what chatControlled gives with the caller's flow.
     */
    override fun setChatControlled(flow: Flow<LivestreamMessageModerator>) {
        chatControlled = flow
    }

    override suspend fun sendChatMessage(uuid: UUID, text: String): LivestreamChatSendResult {
        // The payload holds the UUID object itself under message_id, not its string form, and
        // status is left null for outgoing messages.
        val livestreamMessage = LivestreamMessage(
            eventType = "message",
            payload = mapOf("text" to text, "message_id" to uuid),
            status = null
        )

        // The when covers SendMessageSuccess, SendNoConnection, SendTimeOut and
        // SendMessageWebSocketFailure; only the socket failure passes its cause on, inside
        // UnknownError.
        return when (val sendResult = messageSender.sendMessage(livestreamMessage)) {
            is SendMessageSuccess -> {
                LivestreamChatSendResult.Success
            }

            is SendNoConnection -> {
                LivestreamChatSendResult.Failure.NoConnection
            }

            is SendTimeOut -> {
                LivestreamChatSendResult.Failure.TimeOut
            }

            is SendMessageWebSocketFailure -> {
                LivestreamChatSendResult.Failure.UnknownError(sendResult.cause)
            }
        }
    }

    internal companion object {
        /**
         * ChatMessageFilter builds chat messages only from these two event types; every other type
         * is skipped there.
         */
        val chatMessageTypes = listOf("message", "private_message")
    }
}
