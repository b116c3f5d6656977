/*
 * Adapts a generic WebSocket client to the livestream channel's own result types. connect sends
 * the embed instance id and the stored username flags as connection parameters.
 * sendWebSocketMessage converts a ChannelMessage to a WebSocketMessage and converts the reply
 * back. disconnect maps the client's outcome. Each outcome the client reports is translated case
 * by case, and incoming messages are exposed through messageCollector. All of these go through the
 * one injected client.
 */
package com.zendevia.channelconn.internal

import com.zendevia.channelconn.LivestreamWebSocketConnectResult
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.LivestreamWebSocketDisconnectResult
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.network.websocket.WebSocketClient
import com.zendevia.network.websocket.WebSocketConnectResult
import com.zendevia.network.websocket.WebSocketDisconnectResult
import com.zendevia.network.websocket.WebSocketMessage
import com.zendevia.network.websocket.WebSocketSendMessageResult

import java.net.UnknownHostException

/** Firework WebSocket Controller */
internal class LivestreamWebSocketControllerImpl(
    private val embedInstanceId: String,
    private val usernameStorage: LivestreamUsernameStorage,
    private val webSocketClient: WebSocketClient,
) : LivestreamWebSocketController, MessageObservable, LivestreamWebSocketEventSource {

    /**
     * Built once at construction from the client's message flow and this controller, so all
     * collectors observe the same client as connect and send.
     */
    override val messageCollector: MessageFlow = MessageFlow(webSocketClient.messagesFlow, this)

    override suspend fun connect(): LivestreamWebSocketConnectResult {
        // A missing username is sent as an empty string rather than omitted, so the params map
        // always carries all four keys.
        val userName = usernameStorage.username ?: ""
        val isHydratedUsername = usernameStorage.isMarkCustomizedUsername
        val isUserNameByUser = usernameStorage.isUpdateUsernameByUser
        val params = mapOf(
            "uuid" to embedInstanceId,
            "username" to userName,
            "isHydratedUsername" to isHydratedUsername,
            "usernameByUser" to isUserNameByUser,
        )
        // Success and AlreadyConnected both become Success, so calling connect again on an open
        // socket still reports success.
        return when (val connectResult = webSocketClient.connect(params)) {
            WebSocketConnectResult.Success,
            WebSocketConnectResult.AlreadyConnected,
            -> LivestreamWebSocketConnectResult.Success

            WebSocketConnectResult.Failure.ConnectionTimeout -> LivestreamWebSocketConnectResult.Failure.ConnectionTimeout

            is WebSocketConnectResult.Failure.ConnectionError -> {
                val errMessage = connectResult.error
                val errStatus = errMessage.status
                val reason = errMessage.payload["reason"] as? String
                // The message is chosen in this order: a String "reason" in the payload, then the
                // throwable's message, then "Unknown Error". A non-string reason is ignored
                // because the safe cast yields null.
                val message = reason ?: errMessage.throwable?.message ?: "Unknown Error"
                // Only a status of "error", in any letter case, counts as a rejection and keeps
                // the message. Every other status drops the message, and the outcome then depends
                // on the throwable's type.
                if (errStatus.equals("error", ignoreCase = true)) {
                    LivestreamWebSocketConnectResult.Failure.ConnectionRejected(message)
                } else {
                    // A host name that could not be resolved is reported as NoConnectionError. Any
                    // other or absent throwable becomes UnknownConnectionError.
                    if (connectResult.error.throwable is UnknownHostException) {
                        LivestreamWebSocketConnectResult.Failure.NoConnectionError
                    } else {
                        LivestreamWebSocketConnectResult.Failure.UnknownConnectionError
                    }
                }
            }
        }
    }

    suspend fun sendWebSocketMessage(channelMessage: ChannelMessage): LivestreamSendMessageResult {
        return when (
            val sendResult = webSocketClient.sendMessage(
                message = WebSocketMessage(
                    eventType = channelMessage.eventType,
                    payload = channelMessage.payload,
                    status = channelMessage.status,
                ),
            )
        ) {
            is WebSocketSendMessageResult.Success -> {
                // The reply's event type, payload and status are copied into a ChannelMessage, so
                // callers never see WebSocketMessage.
                LivestreamSendMessageResult.Success(
                    message = ChannelMessage(
                        eventType = sendResult.response.eventType,
                        payload = sendResult.response.payload,
                        status = sendResult.response.status,
                    ),
                )
            }

            is WebSocketSendMessageResult.Failure.NoConnection -> LivestreamSendMessageResult.Failure.NoConnection

            is WebSocketSendMessageResult.Failure.Timeout -> LivestreamSendMessageResult.Failure.Timeout

            is WebSocketSendMessageResult.Failure.WebSocketFailure -> {
                val errMessage = sendResult.error
                // This reads the payload key "message", unlike connect, which reads "reason". The
                // same throwable and "Unknown error" fallbacks follow.
                val message =
                    (errMessage.payload["message"] as? String) ?: errMessage.throwable?.message
                        ?: "Unknown error"
                return LivestreamSendMessageResult.Failure.WebSocketFailure(
                    message = message,
                    error = ChannelMessage(
                        eventType = sendResult.error.eventType,
                        payload = sendResult.error.payload,
                        status = sendResult.error.status,
                    ),
                )
            }
        }
    }

    override fun disconnect(): LivestreamWebSocketDisconnectResult {
        // The when covers both client outcomes, with NoConnection passed through as its livestream
        // equivalent.
        return when (webSocketClient.disconnect()) {
            WebSocketDisconnectResult.Success -> LivestreamWebSocketDisconnectResult.Success
            WebSocketDisconnectResult.Failure.NoConnection -> LivestreamWebSocketDisconnectResult.Failure.NoConnection
        }
    }
}
