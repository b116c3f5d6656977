/*
 * Sends username changes over the socket and exposes incoming username events. updateUsername
 * turns each send outcome into an update result. On success it stores the name returned by the
 * server, marks the change as user-made and refreshes the socket client's connect payload. The
 * event flow gets this instance so its collector can read the shared username storage.
 */
package com.zendevia.channelconn.internal.username

import com.zendevia.channelconn.internal.DefaultLivestreamWebSocketController
import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.MessageSender
import com.zendevia.channelconn.internal.SendMessageSuccess
import com.zendevia.channelconn.internal.SendMessageWebSocketFailure
import com.zendevia.channelconn.internal.SendNoConnection
import com.zendevia.channelconn.internal.SendTimeOut
import com.zendevia.channelconn.username.LivestreamUsername
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.channelconn.username.LivestreamUsernameUpdateResult
import kotlinx.coroutines.flow.Flow

/**
 * usernameStorage is internal so that UsernameEventCollector can compare reply names against the
 * stored name.
 */
internal class UsernameDataSourceImpl(
    messageObservable: MessageObservable,
    private val messageSender: MessageSender,
    internal val usernameStorage: LivestreamUsernameStorage
) : LivestreamUsernameDataSource {

    private val messageFlow = messageObservable.messageFlow

    override val usernameEventFlow: Flow<LivestreamUsername> = UsernameFlow(messageFlow, this)

    override suspend fun updateUsername(username: String): LivestreamUsernameUpdateResult {
        // The request is sent as an update_username event with the new name under "username" and
        // no status.
        return when (val result = messageSender.sendMessage(
            message = LivestreamMessage(
                eventType = "update_username",
                payload = mapOf("username" to username),
                status = null
            )
        )) {
            is SendTimeOut -> LivestreamUsernameUpdateResult.Failure.TimeOut
            is SendNoConnection -> LivestreamUsernameUpdateResult.Failure.NoConnection
            is SendMessageWebSocketFailure -> {
                // The underlying cause is kept so callers can tell which socket failure happened.
                LivestreamUsernameUpdateResult.Failure.UnknownError(result.cause)
            }

            is SendMessageSuccess -> {

                // The stored name is taken from the reply's "message" field, not from the
                // argument, and a missing or non-string value throws.
                val username = result.responseMessage.payload["message"] as String
                usernameStorage.username = username
                usernameStorage.isUpdateUsernameByUser = true

                // Connect params are rebuilt from the stored new name and handed to the client only
                // after the server accepted the update.
                val controller = messageSender as DefaultLivestreamWebSocketController
                controller.createConnectParams().apply {
                    controller.webSocketClient.updatePayload(this)
                }
                // Success reports the server's name, which may differ from the requested one.
                LivestreamUsernameUpdateResult.Success(username)
            }
        }
    }

    companion object {
        /**
         * Consulted by UsernameEventCollector to decide which message types can carry a username.
         */
        internal val replyEvents: List<String> = listOf("phx_reply")
    }
}
