/*
 * Filters incoming messages down to enable, disable and phx_reply events and turns them into
 * DisabledEntityEvent, EnabledEvent or ResetEvent for the downstream collector. An entity of
 * unknown type ends emit without any output.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

internal class ToggleEventCollector(
    private val downstream: FlowCollector<ChannelEvent>,
    private val handler: LivestreamEntityHandler
) : FlowCollector<LivestreamMessage> {

    override suspend fun emit(value: LivestreamMessage) {
        if (value.eventType !in LivestreamEntityHandler.toggleEventTypes) return

        val channelEvent = when (value.eventType) {
            "disable_entity" -> {
                // Unlike the highlight collector, this cast is not a safe cast, so a message
                // without a nested payload map throws.
                val payload = value.payload["payload"] as Map<*, *>
                val elapsedTime = LivestreamEntityHandler.parseElapsedTime(value.payload)
                // This return leaves emit itself, so nothing is sent downstream.
                val entity = LivestreamEntityHandler.parseEntity(payload, elapsedTime) ?: return
                DisabledEntityEvent(entity, elapsedTime)
            }
            "enable_entity" -> {
                val payload = value.payload["payload"] as Map<*, *>
                val elapsedTime = LivestreamEntityHandler.parseElapsedTime(value.payload)
                val entity = LivestreamEntityHandler.parseEntity(payload, elapsedTime) ?: return
                EnabledEvent(entity, elapsedTime)
            }
            "phx_reply" -> {
                if (value.status == "error") return
                // Error replies and replies without disabled_entities emit nothing, but an empty
                // list still yields a ResetEvent with no entities.
                val disabledArray = value.payload["disabled_entities"] as? List<*> ?: return
                val disabledEntities = disabledArray.mapNotNull {
                    LivestreamEntityHandler.parseEntity(it as Map<*, *>, null)
                }
                ResetEvent(disabledEntities)
            }
            else -> null
        }

        if (channelEvent != null) {
            downstream.emit(channelEvent)
        }
    }
}
