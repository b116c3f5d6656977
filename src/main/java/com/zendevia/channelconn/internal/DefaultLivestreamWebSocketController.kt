/*
 * Adapts a generic WebSocket client to livestream types. connect builds identity parameters from
 * the instance id and username storage, then folds the client's connect outcomes into livestream
 * results. sendMessage copies a LivestreamMessage into a WebSocketMessage and maps each send
 * outcome back. disconnect maps the client's outcome the same way. Incoming messages are exposed
 * through messageFlow, which wraps the client's message flow together with this controller.
 * Username storage is read again on every connect call, so storage changes apply from the next
 * connect.
 */
package com.zendevia.channelconn.internal

import androidx.annotation.VisibleForTesting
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

@Suppress("NON_PUBLIC_PRIMARY_CONSTRUCTOR")
internal class DefaultLivestreamWebSocketController internal constructor(
    @VisibleForTesting internal val embedInstanceId: String,
    @VisibleForTesting internal val usernameStorage: LivestreamUsernameStorage,
    @VisibleForTesting internal val webSocketClient: WebSocketClient,
) : LivestreamWebSocketController,
    MessageObservable,
    MessageSender {

    /**
     * Each collector's MessageMappingCollector maps every socket message into a LivestreamMessage.
     */
    override val messageFlow = MappedFlow(webSocketClient.messagesFlow, this)

    @Suppress("ReturnCount")
    override suspend fun connect(): LivestreamWebSocketConnectResult {
        return when (val connectResult = webSocketClient.connect(createConnectParams())) {
            WebSocketConnectResult.Success -> LivestreamWebSocketConnectResult.Success
            // An already open connection counts as success, so a repeated connect call succeeds
            // rather than fails.
            WebSocketConnectResult.AlreadyConnected -> LivestreamWebSocketConnectResult.Success
            WebSocketConnectResult.Failure.ConnectionTimeout -> LivestreamWebSocketConnectResult.Failure.ConnectionTimeout
            is WebSocketConnectResult.Failure.ConnectionError -> {
                // A server status of "error", in any letter case, means the connection was
                // refused. The reason is the payload's "reason" if it is a string, else the
                // throwable's message, else a fixed fallback.
                if (connectResult.error.status.equals(other = "error", ignoreCase = true)) {
                    LivestreamWebSocketConnectResult.Failure.ConnectionRejected(
                        (connectResult.error.payload["reason"] as? String)
                            ?: connectResult.error.throwable?.message
                            ?: "Unknown Error",
                    )
                } else {
                    // Other connection errors are split by cause: an unresolvable host is reported
                    // as no connection, and anything else as unknown.
                    if (connectResult.error.throwable is UnknownHostException) {
                        LivestreamWebSocketConnectResult.Failure.NoConnectionError
                    } else {
                        LivestreamWebSocketConnectResult.Failure.UnknownConnectionError
                    }
                }
            }
        }
    }

    override suspend fun sendMessage(message: LivestreamMessage): SendResult {
        return when (
            val sendResult =
                webSocketClient.sendMessage(
                    WebSocketMessage(
                        eventType = message.eventType,
                        payload = message.payload,
                        status = message.status,
                    ),
                )
        ) {
            is WebSocketSendMessageResult.Success -> {
                // The server's reply is turned back into a LivestreamMessage by
                // mapWebSocketMessage.
                SendMessageSuccess(mapWebSocketMessage(sendResult.response))
            }

            is WebSocketSendMessageResult.Failure.NoConnection -> {
                SendNoConnection
            }
            is WebSocketSendMessageResult.Failure.Timeout -> SendTimeOut

            is WebSocketSendMessageResult.Failure.WebSocketFailure -> {
                // The cause is the error payload's "message" if it is a string, then the
                // throwable's message, then a fixed text. The error's own event type, payload and
                // status are kept as the response message.
                SendMessageWebSocketFailure(
                    cause = (sendResult.error.payload["message"] as? String)
                        ?: sendResult.error.throwable?.message
                        ?: "Unknown error",
                    responseMessage = LivestreamMessage(
                        eventType = sendResult.error.eventType,
                        payload = sendResult.error.payload,
                        status = sendResult.error.status,
                    ),
                )
            }
        }
    }

    override fun disconnect(): LivestreamWebSocketDisconnectResult {
        // Unlike connect and send, disconnect does not suspend; each client outcome maps to its
        // livestream counterpart.
        return when (webSocketClient.disconnect()) {
            WebSocketDisconnectResult.Success -> LivestreamWebSocketDisconnectResult.Success
            WebSocketDisconnectResult.Failure.NoConnection -> LivestreamWebSocketDisconnectResult.Failure.NoConnection
        }
    }

    /**
     * Copies event type, payload and status unchanged; nothing is renamed or filtered.
     */
    internal fun mapWebSocketMessage(webSocketMessage: WebSocketMessage): LivestreamMessage {
        return LivestreamMessage(
            eventType = webSocketMessage.eventType,
            payload = webSocketMessage.payload,
            status = webSocketMessage.status,
        )
    }

    internal fun createConnectParams(): Map<String, Any?> {
        val username = usernameStorage.username
        val isHydratedUsername = usernameStorage.isMarkCustomizedUsername
        val usernameByUser = usernameStorage.isUpdateUsernameByUser
        // When the username is marked customized, four keys are sent and a null username becomes
        // an empty string. Example: customized with a null name and a user-updated flag of false
        // gives uuid, username "", isHydratedUsername true, usernameByUser false.
        return if (isHydratedUsername) {
            mapOf(
                KEY_UUID to embedInstanceId,
                KEY_USERNAME to (username ?: ""),
                KEY_IS_HYDRATED_USERNAME to isHydratedUsername,
                KEY_USERNAME_BY_USER to usernameByUser,
            )
        } else {
            // Only uuid and username are sent here, and username passes through as is, so it may
            // be null.
            mapOf(
                KEY_UUID to embedInstanceId,
                KEY_USERNAME to username,
            )
        }
    }

    /**
     * Keys of the connect parameter map built by createConnectParams.
     */
    private companion object {
        const val KEY_UUID = "uuid"
        const val KEY_USERNAME = "username"
        const val KEY_IS_HYDRATED_USERNAME = "isHydratedUsername"
        const val KEY_USERNAME_BY_USER = "usernameByUser"
    }
}
