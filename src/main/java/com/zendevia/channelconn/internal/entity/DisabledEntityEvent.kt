/*
 * Marks one entity as disabled, with elapsed time from parseElapsedTime.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class DisabledEntityEvent(
    val entity: LivestreamEntity,
    override val elapsedTime: Long?
) : ChannelEvent
