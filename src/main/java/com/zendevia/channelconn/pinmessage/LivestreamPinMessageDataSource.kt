/*
 * Declares the single flow through which pin and unpin events reach consumers.
 */
package com.zendevia.channelconn.pinmessage

import kotlinx.coroutines.flow.Flow

internal interface LivestreamPinMessageDataSource {
    val pinMessageEventFlow: Flow<LivestreamPinMessageEvent>
}
