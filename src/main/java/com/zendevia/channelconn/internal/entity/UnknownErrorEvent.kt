package com.zendevia.channelconn.internal.entity

/**
 * Public, unlike the internal events here; the log label drops the Event suffix.
 */
data class UnknownErrorEvent(val cause: String) : InteractResult {
    override fun toString(): String = "UnknownError(cause=$cause)"
}
