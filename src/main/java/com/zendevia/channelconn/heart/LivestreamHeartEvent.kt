/*
 * Carries one heart update: a batch count defaulting to zero and a required total.
 */
package com.zendevia.channelconn.heart

public data class LivestreamHeartEvent(val batchCount: Int = 0, val totalCount: Int)
