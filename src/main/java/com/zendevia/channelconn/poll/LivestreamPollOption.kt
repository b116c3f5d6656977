/*
 * Holds one poll option, described only by its text.
 */
package com.zendevia.channelconn.poll

data class LivestreamPollOption(
    val text: String
)
