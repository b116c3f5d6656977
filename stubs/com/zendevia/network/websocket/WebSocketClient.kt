// Stand-in for the SDK maker's websocket channel client (not served by any registry): the types
// that the controller and Di.kt use, written from their calls. ChannelWebSocketClient does the
// work over Java-WebSocket.
package com.zendevia.network.websocket

import kotlinx.coroutines.flow.Flow

/**
 * One message of the channel; throwable is set when the socket itself failed.
 */
data class WebSocketMessage(
    val eventType: String,
    val payload: Map<String, Any?>,
    val status: String?,
    val throwable: Throwable? = null,
)

data class WebSocketConfig(
    val encryptionKey: String,
    val baseUrl: String,
    val useDelayPing: Boolean,
)

/**
 * One socket joined to one channel.
 */
interface WebSocketClient {
    /** The join replies and every other message that the server sends on the channel. */
    val messagesFlow: Flow<WebSocketMessage>

    suspend fun connect(params: Map<String, Any?>): WebSocketConnectResult

    suspend fun sendMessage(message: WebSocketMessage): WebSocketSendMessageResult

    fun disconnect(): WebSocketDisconnectResult

    /** The params of the next join. */
    fun updatePayload(params: Map<String, Any?>)
}

object WebSocketClientFactory {
    fun create(config: WebSocketConfig, channelName: String): WebSocketClient =
        ChannelWebSocketClient(config, channelName)
}

sealed interface WebSocketConnectResult {
    object Success : WebSocketConnectResult
    object AlreadyConnected : WebSocketConnectResult

    sealed interface Failure : WebSocketConnectResult {
        object ConnectionTimeout : Failure
        data class ConnectionError(val error: WebSocketMessage) : Failure
    }
}

sealed interface WebSocketSendMessageResult {
    data class Success(val response: WebSocketMessage) : WebSocketSendMessageResult

    sealed interface Failure : WebSocketSendMessageResult {
        object NoConnection : Failure
        object Timeout : Failure
        data class WebSocketFailure(val error: WebSocketMessage) : Failure
    }
}

sealed interface WebSocketDisconnectResult {
    object Success : WebSocketDisconnectResult

    sealed interface Failure : WebSocketDisconnectResult {
        object NoConnection : Failure
    }
}
