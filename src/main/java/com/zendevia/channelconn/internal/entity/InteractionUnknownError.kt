package com.zendevia.channelconn.internal.entity

/**
 * Public, unlike the internal events here; it logs as UnknownError.
 */
data class InteractionUnknownError(val cause: String) : InteractResult {
    override fun toString(): String = "UnknownError(cause=$cause)"
}
