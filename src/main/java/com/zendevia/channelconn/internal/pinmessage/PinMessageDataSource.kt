/*
 * Exposes a Flow of livestream pin events. The Flow is a PinMessageFlow that reads from the web
 * socket controller's message collector and is given this instance.
 */
package com.zendevia.channelconn.internal.pinmessage

import com.zendevia.channelconn.internal.LivestreamWebSocketControllerImpl
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent
import kotlinx.coroutines.flow.Flow

internal class PinMessageDataSource(messageObservable: MessageObservable) : LivestreamPinMessageDataSource {

    override val pinMessageEventFlow: Flow<LivestreamPinMessageEvent>
        get() = _pinMessageEventFlow

    /**
     * The constructor requires messageObservable to be a LivestreamWebSocketControllerImpl; any
     * other implementation makes this cast throw ClassCastException.
     */
    private val _pinMessageEventFlow = PinMessageFlow(
        upstream = (messageObservable as LivestreamWebSocketControllerImpl).messageCollector,
        dataSource = this
    )

    companion object {
        // Lists the three message types that PinMessageFilter turns into events; every other type
        // produces nothing there.
        val supportedTypes = listOf("pin_message", "unpin_message", "phx_reply")

        // Returns null when "text" is not a String, so callers drop that entry. A missing id
        // becomes "" and elapsedTime is always 0.
        internal fun parsePinned(map: Map<*, *>): LivestreamPinMessageEvent.PinMessageEvent.Pinned? {
            val text = map["text"] as? String ?: return null
            return LivestreamPinMessageEvent.PinMessageEvent.Pinned(
                messageId = map["message_id"] as? String ?: "",
                text = text,
                username = map["username"] as? String,
                elapsedTime = 0L
            )
        }
    }
}
