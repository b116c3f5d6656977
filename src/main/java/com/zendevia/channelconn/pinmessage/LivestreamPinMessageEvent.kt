/*
 * Models pin-message events: a pin carrying text and an optional username, or an unpin carrying
 * only the message id, each with an optional elapsed time.
 */
package com.zendevia.channelconn.pinmessage

internal sealed interface LivestreamPinMessageEvent {
    sealed interface PinMessageEvent : LivestreamPinMessageEvent {
        val messageId: String
        val elapsedTime: Long?

        data class Pinned(
            override val messageId: String,
            val text: String,
            val username: String?,
            override val elapsedTime: Long?,
        ) : PinMessageEvent

        data class Unpinned(
            override val messageId: String,
            override val elapsedTime: Long?,
        ) : PinMessageEvent
    }

    /**
     * A reset holds one pin or unpin event and no fields of its own.
     */
    data class ResetEvent(
        val messageEvent: PinMessageEvent,
    ) : LivestreamPinMessageEvent
}
