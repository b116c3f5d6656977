/*
 * Implements the username data source on top of the web socket layer. usernameEventFlow exposes
 * username events from the controller's message collector, and updateUsername sends an
 * update_username message and waits for the send result. On success it stores the server's reply
 * in usernameStorage, sets isUpdateUsernameByUser and then pushes the username and flags into the
 * web socket client's payload. Other results map to failure types. Both the observable and the
 * sender must be LivestreamWebSocketControllerImpl instances for the casts to succeed.
 */
package com.zendevia.channelconn.internal.username

import com.zendevia.channelconn.internal.ChannelMessage
import com.zendevia.channelconn.internal.LivestreamSendMessageFailure
import com.zendevia.channelconn.internal.LivestreamSendMessageNoConnection
import com.zendevia.channelconn.internal.LivestreamSendMessageSuccess
import com.zendevia.channelconn.internal.LivestreamSendMessageTimeout
import com.zendevia.channelconn.internal.LivestreamWebSocketControllerImpl
import com.zendevia.channelconn.internal.LivestreamWebSocketEventSource
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.username.LivestreamUsername
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.channelconn.username.LivestreamUsernameUpdateResult
import kotlinx.coroutines.flow.Flow

internal class LivestreamUsernameRepository(
    messageObservable: MessageObservable,
    private val messageSender: LivestreamWebSocketEventSource,
    internal val usernameStorage: LivestreamUsernameStorage
): LivestreamUsernameDataSource {

    /**
     * The cast runs at construction, so a MessageObservable of any other type throws
     * ClassCastException when the repository is created.
     */
    override val usernameEventFlow: Flow<LivestreamUsername> = UsernameEventFlow(
        messageCollector = (messageObservable as LivestreamWebSocketControllerImpl).messageCollector,
        repository = this
    )

    /**
     * Update username.
     * @param username new username
     */
    override suspend fun updateUsername(username: String): LivestreamUsernameUpdateResult {

        val result = messageSender.sendWebSocketMessage(
            message = ChannelMessage(
                event = "update_username",
                payload = mapOf("username" to username),
                status = null
            )
        )

        return when (result) {
            is LivestreamSendMessageSuccess -> {

                /** Update local username */
                val updatedUsernameReply = result.message.payload["message"] as String
                // The stored name is the server's "message" field, not the argument, and the hard
                // cast throws if that field is absent or is not a String.
                usernameStorage.username = updatedUsernameReply

                usernameStorage.isUpdateUsernameByUser = true

                /** Update payload of websocket client */
                val messageSenderImpl = messageSender as LivestreamWebSocketControllerImpl
                // These values are read after the reply was written to usernameStorage above.
                val updatedUsername: String? = messageSenderImpl.usernameStorage.username
                val isHydratedUsername: Boolean = messageSenderImpl.usernameStorage.isMarkCustomizedUsername
                val usernameByUser: Boolean = messageSenderImpl.usernameStorage.isUpdateUsernameByUser
                // A null stored username is sent as an empty string, and the uuid comes from the
                // controller's embedInstanceId.
                messageSenderImpl.webSocketClient.updatePayload(
                    mapOf("uuid" to messageSenderImpl.embedInstanceId,
                        "username" to (updatedUsername ?: ""),
                        "isHydratedUsername" to isHydratedUsername,
                        "usernameByUser" to usernameByUser
                    )
                )

                // The success value carries the server's reply text rather than the username
                // passed in.
                LivestreamUsernameUpdateResult.Success(updatedUsernameReply)
            }
            is LivestreamSendMessageTimeout -> LivestreamUsernameUpdateResult.Failure.TimeOut
            is LivestreamSendMessageNoConnection -> LivestreamUsernameUpdateResult.Failure.NoConnection
            is LivestreamSendMessageFailure -> LivestreamUsernameUpdateResult.Failure.UnknownError(result.error)
        }
    }

    companion object {

        /**
         * LivestreamUsernameCollector handles only events in this list, so only phx_reply messages
         * reach its parsing.
         */
        val replyEvents: List<String> = listOf("phx_reply")
    }
}
