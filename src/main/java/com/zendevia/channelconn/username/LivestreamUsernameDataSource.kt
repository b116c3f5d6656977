package com.zendevia.channelconn.username

import kotlinx.coroutines.flow.Flow

/**
 * It contains functions to update username for user and observers user data changes
 */
interface LivestreamUsernameDataSource {

    /**
     * Returns a username updates
     */
    val usernameEventFlow: Flow<LivestreamUsername>

    /**
     * Update username for the user
     */
    suspend fun updateUsername(username: String): LivestreamUsernameUpdateResult
}
