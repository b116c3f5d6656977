package com.zendevia.channelconn.internal

import com.zendevia.network.websocket.WebSocketMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits each socket message downstream as the LivestreamMessage that the controller maps it to.
 */
internal class MessageMappingCollector(
    private val downstream: FlowCollector<LivestreamMessage>,
    private val mapper: DefaultLivestreamWebSocketController,
) : FlowCollector<WebSocketMessage> {
    override suspend fun emit(value: WebSocketMessage) {
        downstream.emit(mapper.mapWebSocketMessage(value))
    }
}
