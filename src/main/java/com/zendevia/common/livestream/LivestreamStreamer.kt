/*
 * A streamer by numeric uid and name; equality compares both fields.
 */
package com.zendevia.common.livestream

data class LivestreamStreamer(val uid: Int, val username: String)
