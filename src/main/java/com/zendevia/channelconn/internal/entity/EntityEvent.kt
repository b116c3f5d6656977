package com.zendevia.channelconn.internal.entity

/**
 * What HighlightEventCollector makes of highlight, unhighlight, giveaway and reply messages.
 */
internal sealed interface EntityEvent
