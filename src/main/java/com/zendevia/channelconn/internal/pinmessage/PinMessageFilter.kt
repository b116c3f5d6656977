/*
 * Turns raw channel messages into pin events and forwards them downstream. pin_message becomes
 * Pinned, unpin_message becomes Unpinned or ClearAll, and phx_reply becomes a ResetEvent snapshot;
 * error replies and other types emit nothing.
 */
package com.zendevia.channelconn.internal.pinmessage

import com.zendevia.channelconn.internal.ChannelMessage
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PinMessageFilter(
    private val downstream: FlowCollector<LivestreamPinMessageEvent>,
    private val source: PinMessageDataSource
) : FlowCollector<ChannelMessage> {

    override suspend fun emit(value: ChannelMessage) {
        val message = value
        val event: LivestreamPinMessageEvent? = when (message.type) {
            "pin_message" -> {
                // The nested payload and its text are cast without a check, so a pin_message
                // missing either one throws instead of being skipped.
                val payload = message.payload["payload"] as Map<*, *>
                // elapsed_time is in seconds and may be fractional: 2.5 becomes 2500 ms; a missing
                // value leaves triggerTime null.
                LivestreamPinMessageEvent.PinMessageEvent.Pinned(
                    messageId = payload["message_id"] as? String ?: "",
                    text = payload["text"] as String,
                    sender = payload["username"] as? String,
                    triggerTime = (message.payload["elapsed_time"] as? Number)?.let { (it.toDouble() * 1000).toLong() }
                )
            }

            "unpin_message" -> {
                val innerPayload = message.payload["payload"] as? Map<*, *>
                // The nested payload is checked first, then the top level.
                val messageId = (innerPayload?.get("message_id") as? String)
                    ?: (message.payload["message_id"] as? String)
                val triggerTime = (message.payload["elapsed_time"] as? Number)?.let { (it.toDouble() * 1000).toLong() }
                // With no usable id, no single pin is named, so every pin is cleared.
                if (!messageId.isNullOrEmpty()) {
                    LivestreamPinMessageEvent.PinMessageEvent.Unpinned(messageId = messageId, triggerTime = triggerTime)
                } else {
                    LivestreamPinMessageEvent.ClearAll(triggerTime)
                }
            }

            "phx_reply" -> {
                // A top-level status wins over one inside the payload.
                val status = message.status ?: message.payload["status"] as? String
                if (status == "error") null else {
                    val response = message.payload["response"] as? Map<*, *> ?: message.payload
                    val listRaw = response["pinned_messages"] as? List<*>
                    // Entries that are not maps or lack a text string are skipped, so a two-item
                    // list with one bad entry resets to one pin.
                    val list = listRaw?.mapNotNull { (it as? Map<*, *>)?.let { m -> PinMessageDataSource.parsePinned(m) } }
                    if (!list.isNullOrEmpty()) {
                        LivestreamPinMessageEvent.ResetEvent(list)
                    } else {
                        val singlePinned = (response["pinned_message"] as? Map<*, *>)?.let { m -> PinMessageDataSource.parsePinned(m) }
                        when {
                            // A present but unusable key, or only a video_id string, resets to no
                            // pins.
                            singlePinned != null -> LivestreamPinMessageEvent.ResetEvent(singlePinned)
                            response.containsKey("pinned_messages") -> LivestreamPinMessageEvent.ResetEvent(emptyList())
                            response.containsKey("pinned_message") -> LivestreamPinMessageEvent.ResetEvent(emptyList())
                            response["video_id"] is String -> LivestreamPinMessageEvent.ResetEvent(emptyList())
                            else -> null
                        }
                    }
                }
            }
            else -> null
        }
        // Null events stop here.
        event?.let { downstream.emit(it) }
    }
}
