/*
 * Each subtype carries the chat message id, and a when over this sealed interface covers all three
 * cases without an else branch.
 */
package com.zendevia.common.livestream

/**
 * A moderator's change to a chat message that was already shown.
 */
sealed interface LivestreamMessageModerator {
    /**
     * Holds only the id and an optional elapsed time; the chat test builds one with null.
     */
    data class ChatDeleteMessage(val id: String, val elapsedTime: Double?) : LivestreamMessageModerator

    data class ChatUnDeleteMessage(
        val id: String,
        val elapsedTime: Double?,
        val username: String,
        val userType: String,
        val text: String,
    ) : LivestreamMessageModerator

    data class ChatUpdateMessage(
        val id: String,
        val elapsedTime: Double?,
        val username: String,
        val userType: String,
        val text: String,
        val reply: Reply?,
        val insertedAt: String?,
        val privateThreadOwnerId: String?,
    ) : LivestreamMessageModerator
}
