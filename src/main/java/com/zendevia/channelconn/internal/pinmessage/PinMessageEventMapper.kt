/*
 * Converts raw channel messages into pin-message events and passes them to the wrapped collector.
 * A message is considered only if its event type is in the companion eventTypes of
 * PinMessageChannelDataSource. A pin or unpin message becomes a single event. A non-error reply
 * that carries a pinned_message key becomes a reset event describing the current pin state. Every
 * other message produces null, and nothing is emitted for it.
 */
package com.zendevia.channelconn.internal.pinmessage

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent
import kotlinx.coroutines.flow.FlowCollector

internal class PinMessageEventMapper(
    private val collector: FlowCollector<LivestreamPinMessageEvent>,
    private val dataSource: PinMessageChannelDataSource,
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        // The membership check runs before the when, so a listed type that the when does not name
        // still reaches the else branch and yields null.
        val event: LivestreamPinMessageEvent? = if (value.eventType in PinMessageChannelDataSource.eventTypes) {
            when (value.eventType) {
                "pin_message" -> {
                    // The nested "payload" value is cast without a safe cast, so a missing or
                    // non-map value throws. A missing or non-string message_id falls back to an
                    // empty string.
                    val payload = value.payload["payload"] as Map<*, *>
                    val id = payload["message_id"] as? String ?: ""
                    // elapsed_time is read from the outer payload, multiplied by 1000 and
                    // truncated to Long, so 2.5 becomes 2500. A missing or non-numeric value gives
                    // null.
                    val elapsedTime = (value.payload["elapsed_time"] as? Number)?.toDouble()?.times(1000)?.toLong()
                    // text is cast without a safe cast, so a pin without a string text throws,
                    // while username may be absent and becomes null.
                    LivestreamPinMessageEvent.PinMessageEvent.Pinned(
                        messageId = id,
                        text = payload["text"] as String,
                        username = payload["username"] as? String,
                        elapsedTime = elapsedTime,
                    )
                }

                "unpin_message" -> {
                    val payload = value.payload["payload"] as Map<*, *>
                    val id = payload["message_id"] as? String ?: ""
                    val elapsedTime = (value.payload["elapsed_time"] as? Number)?.toDouble()?.times(1000)?.toLong()
                    LivestreamPinMessageEvent.PinMessageEvent.Unpinned(
                        messageId = id,
                        elapsedTime = elapsedTime,
                    )
                }

                "phx_reply" -> {
                    // Error replies map to null, so no event is emitted for them.
                    if (value.status == "error") {
                        null
                    } else {
                        // This returns from emit itself, so a reply without the key skips the emit
                        // at the end. A key that is present but whose value is not a map still
                        // goes on and produces an Unpinned reset.
                        if (!value.payload.containsKey("pinned_message")) return
                        val payload = value.payload["pinned_message"] as? Map<*, *>
                        val id = payload?.get("message_id") as? String ?: ""
                        val text = payload?.get("text") as? String
                        val userName = payload?.get("username") as? String
                        // A string text means a pin exists, giving Pinned with elapsed time 0.
                        // Otherwise the state is Unpinned with an empty id, for example when
                        // pinned_message is null or has no text.
                        LivestreamPinMessageEvent.ResetEvent(
                            messageEvent =
                            if (text != null) {
                                LivestreamPinMessageEvent.PinMessageEvent.Pinned(
                                    messageId = id,
                                    text = text,
                                    username = userName,
                                    elapsedTime = 0L,
                                )
                            } else {
                                LivestreamPinMessageEvent.PinMessageEvent.Unpinned(
                                    messageId = "",
                                    elapsedTime = 0L,
                                )
                            },
                        )
                    }
                }

                else -> {
                    null
                }
            }
        } else {
            null
        }
        if (event != null) {
            collector.emit(event)
        }
    }
}
