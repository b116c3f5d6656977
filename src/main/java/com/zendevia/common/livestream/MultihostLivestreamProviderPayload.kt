package com.zendevia.common.livestream

/**
 * The streaming provider's token and user id for a livestream with several hosts.
 */
data class MultihostLivestreamProviderPayload(val token: String, val uid: Int)
