/*
 * Maps delete, undelete and update events for chat messages to LivestreamMessageModerator actions
 * and passes them to the wrapped collector. The event type picks the action. Any other type, or an
 * update that cannot be read, gives null and is skipped. Delete and undelete read their fields
 * straight from the payload with hard casts, while update reads a nested message map and fills
 * gaps with defaults.
 */
package com.zendevia.channelconn.internal.chat

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.common.livestream.LivestreamMessageModerator
import com.zendevia.common.livestream.Reply
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter messages from [ChatDataSourceImpl],
 * provide [LivestreamMessageModerator] items
 */
internal class ChatModerationFilter(
    private val collector: FlowCollector<Any?>,
    private val dataSource: ChatDataSourceImpl,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val livestreamMessage = value as LivestreamMessage
        val messageAction = when (livestreamMessage.eventType) {
            "delete_message" -> {
                // Only id is required: a missing or non-Double elapsed_time becomes null, but a
                // missing id throws.
                LivestreamMessageModerator.ChatDeleteMessage(
                    id = livestreamMessage.payload["id"] as String,
                    elapsedTime = livestreamMessage.payload["elapsed_time"] as? Double
                )
            }

            "undelete_message" -> {
                // id, username, user_type and text are hard casts, so a missing one makes this
                // throw.
                LivestreamMessageModerator.ChatUnDeleteMessage(
                    id = livestreamMessage.payload["id"] as String,
                    elapsedTime = livestreamMessage.payload["elapsed_time"] as? Double,
                    username = livestreamMessage.payload["username"] as String,
                    userType = livestreamMessage.payload["user_type"] as String,
                    text = livestreamMessage.payload["text"] as String
                )
            }

            "update_message" -> {
                // Update data sits one level down, under message; without that map, or without a
                // String id inside it, the update is dropped rather than throwing.
                val map = livestreamMessage.payload["message"] as? Map<String, Any>
                if (map != null) {
                    val replyMap = map["reply"] as? Map<String, Any>
                    val reply = if (replyMap != null) {
                        // Reply handling matches ChatMessageFilter: values are turned into strings
                        // and absent ones become empty strings.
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
                    val id = map["id"] as? String
                    if (id != null) {
                        // username, user_type and text fall back to "", so an update carrying only
                        // id gives a message with empty text, while elapsed_time, inserted_at and
                        // private_thread_owner_id stay null.
                        LivestreamMessageModerator.ChatUpdateMessage(
                            id = id,
                            elapsedTime = map["elapsed_time"] as? Double,
                            username = map["username"] as? String ?: "",
                            userType = map["user_type"] as? String ?: "",
                            text = map["text"] as? String ?: "",
                            reply = reply,
                            insertedAt = map["inserted_at"] as? String,
                            privateThreadOwnerId = map["private_thread_owner_id"] as? String
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            else -> null
        }

        if (messageAction != null) {
            collector.emit(messageAction)
        }
    }
}
