package com.zendevia.channelconn.username

/**
 * Represents user data related to Orion end points
 *
 * @param username - username  which mapped with user id after update. if same user update with same username it returns same
 * @param errorUsername - invalid username that Orion service failed to validate
 * @param isSame - if user update to the same username
 */
data class LivestreamUsername(
    val username: String,
    val errorUsername: String? = null,
    val isSame: Boolean = true,
    val error: String? = null,
)
