/*
 * Chat source exposing messages, moderator values and the enabled state as flows, with a
 * suspending send whose outcome is a LivestreamChatSendResult.
 */
package com.zendevia.channelconn.chat

import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.common.livestream.LivestreamMessageModerator
import java.util.UUID
import kotlinx.coroutines.flow.Flow

public interface LivestreamChatDataSource {
    public val chatEventFlow: Flow<LivestreamChatMessage>

    public val chatControlled: Flow<LivestreamMessageModerator>

    public val chatEnabledFlow: Flow<Boolean>

    /**
     * The caller supplies the message's UUID.
     */
    public suspend fun sendChatMessage(
        id: UUID,
        messageText: String
    ): LivestreamChatSendResult

    public fun setChatControlled(flow: Flow<LivestreamMessageModerator>)
}
