/*
 * Channel event for one LivestreamEntity with an optional elapsed time, which toString labels as
 * Enabled.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class EnabledEvent(
    val entity: LivestreamEntity,
    override val elapsedTime: Long?
) : ChannelEvent {
    override fun toString(): String = "Enabled(entity=$entity, elapsedTime=$elapsedTime)"
}
