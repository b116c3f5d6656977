/*
 * Suspending chat send that also passes nullable elapsedTimeSeconds and latencySeconds, returning
 * a LivestreamChatSendResult.
 */
package com.zendevia.channelconn.chat

import java.util.UUID

public interface ReplayChatMessageSender {
    public suspend fun sendChatMessage(
        id: UUID,
        messageText: String,
        elapsedTimeSeconds: Double?,
        latencySeconds: Double?
    ): LivestreamChatSendResult
}
