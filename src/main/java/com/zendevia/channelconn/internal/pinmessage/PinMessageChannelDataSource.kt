/*
 * Turns the shared message flow into pin and unpin events, using a PinMessageEventMapper that
 * emits into the outer flow.
 */
package com.zendevia.channelconn.internal.pinmessage

import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class PinMessageChannelDataSource(
    messageObservable: MessageObservable,
) : LivestreamPinMessageDataSource {

    /**
     * This is a cold flow: each collector starts its own collection of messageFlow, with a new
     * mapper.
     */
    override val pinMessageEventFlow: Flow<LivestreamPinMessageEvent> = flow {
        // `this` is the builder's FlowCollector, while this@PinMessageChannelDataSource passes the
        // data source itself as the mapper.
        messageObservable.messageFlow.collect(PinMessageEventMapper(this, this@PinMessageChannelDataSource))
    }

    companion object {
        val eventTypes = listOf("pin_message", "unpin_message", "phx_reply")
    }
}
