package com.zendevia.channelconn.internal.entity

/**
 * What ToggleEventCollector makes of enable, disable and reply messages.
 */
internal sealed interface ChannelEvent {
    val elapsedTime: Long?
}
