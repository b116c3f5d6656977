/*
 * Passes the chat_enabled flag from successful phx_reply messages to the wrapped collector and
 * drops every other message.
 */
package com.zendevia.channelconn.internal.chat

import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filter messages from [ChatDataSourceImpl],
 * provide conditions of whether chat is enabled in the livestream
 */
internal class ChatEnabledFilter(
    private val collector: FlowCollector<Any?>,
    private val dataSource: ChatDataSourceImpl,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val livestreamMessage = value as LivestreamMessage
        val chatEnabled =
            if (livestreamMessage.eventType == "phx_reply" &&
                livestreamMessage.status != "error"
            ) {
                val chatEnabled = livestreamMessage.payload["chat_enabled"]
                // Only a real Boolean passes, so a string such as "true" or a missing key gives
                // null and nothing is emitted.
                if (chatEnabled is Boolean) {
                    chatEnabled
                } else {
                    null
                }
            } else {
                null
            }
        if (chatEnabled != null) {
            collector.emit(chatEnabled)
        }
    }
}
