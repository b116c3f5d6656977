/*
 * Builds LivestreamChatMessage objects from message and private_message events and passes them to
 * the wrapped collector. Any other event type yields null and is not emitted. An optional nested
 * reply map is read leniently, while the main message fields are cast strictly.
 */
package com.zendevia.channelconn.internal.chat

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.common.livestream.Reply
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter messages from [ChatDataSourceImpl],
 * provide [LivestreamChatMessage] items
 */
internal class ChatMessageFilter(
    private val collector: FlowCollector<Any?>,
    private val dataSource: ChatDataSourceImpl,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val livestreamMessage = value as LivestreamMessage
        val chatMessage = if (livestreamMessage.eventType in ChatDataSourceImpl.chatMessageTypes) {
            val replyMap = livestreamMessage.payload["reply"] as? Map<String, Any>

            val reply = if (replyMap != null) {
                // Reply fields use toString, so a numeric message_id such as 42 becomes "42", and
                // a missing field becomes an empty string.
                val messageId = replyMap["message_id"]?.toString() ?: ""
                val text = replyMap["text"]?.toString() ?: ""
                val username = replyMap["username"]?.toString() ?: ""
                Reply(
                    messageId = messageId,
                    text = text,
                    username = username
                )
            } else {
                null
            }
            // Every field except reply and private_thread_owner_id is a hard cast. A missing value
            // throws instead of the message being skipped, and an elapsed_time held as an Int
            // rather than a Double fails the cast.
            LivestreamChatMessage(
                id = livestreamMessage.payload["id"] as String,
                elapsedTime = livestreamMessage.payload["elapsed_time"] as Double,
                insertedAt = livestreamMessage.payload["inserted_at"] as String,
                username = livestreamMessage.payload["username"] as String,
                userType = livestreamMessage.payload["user_type"] as String,
                text = livestreamMessage.payload["text"] as String,
                reply = reply,
                privateThreadOwnerId = livestreamMessage.payload["private_thread_owner_id"] as? String
            )
        } else {
            null
        }
        if (chatMessage != null) {
            collector.emit(chatMessage)
        }
    }
}
