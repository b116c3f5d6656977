/*
 * Carries vote counts keyed by string, with a total that is stored as given rather than summed
 * from the map.
 */
package com.zendevia.channelconn.poll

data class LivestreamPollTally(
    val optionTally: Map<String, Int>,
    val total: Int
)
