package com.zendevia.common.livestream

/**
 * One chat message; elapsedTime is in seconds from the start of the livestream.
 */
data class LivestreamChatMessage(
    val id: String,
    val elapsedTime: Double,
    val insertedAt: String,
    val username: String,
    val userType: String,
    val text: String,
    val reply: Reply?,
    val privateThreadOwnerId: String?,
)

/**
 * The message that a chat message answers.
 */
data class Reply(val messageId: String, val text: String, val username: String)
