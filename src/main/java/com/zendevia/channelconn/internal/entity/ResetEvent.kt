/*
 * Carries every disabled entity reported by a reply; elapsed time defaults to null.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity

internal data class ResetEvent(
    val disabledEntities: List<LivestreamEntity>,
    override val elapsedTime: Long? = null
) : ChannelEvent
