/*
 * Filters incoming livestream messages down to the highlight event types and turns each one into
 * an EntityEvent for the downstream collector. Highlight, unhighlight and giveaway-collection
 * messages become a single-entity event or a multi-entity event, depending on how many entities
 * the payload lists. A phx_reply becomes a HighlightResetEvent holding the currently highlighted
 * entities plus any open giveaway. Messages that cannot be turned into an event are dropped
 * without emitting, and all parsing goes through LivestreamEntityHandler's companion helpers.
 */
package com.zendevia.channelconn.internal.entity

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

internal class HighlightEventCollector(
    private val downstream: FlowCollector<EntityEvent>,
    private val handler: LivestreamEntityHandler
) : FlowCollector<LivestreamMessage> {

    override suspend fun emit(value: LivestreamMessage) {
        if (value.eventType !in LivestreamEntityHandler.highlightEventTypes) return

        val channelEvent = when (value.eventType) {
            "highlight_entity" -> highlightEntityEvent(value.payload)
            "unhighlight_entity" -> unhighlightEntityEvent(value.payload)
            "giveaway_collection" -> giveawayCollectionEvent(value.payload)
            "phx_reply" -> phxReplyEvent(value.status, value.payload)
            else -> null
        }

        if (channelEvent != null) {
            downstream.emit(channelEvent)
        }
    }

    private fun highlightEntityEvent(map: Map<*, *>): EntityEvent? {
        // The entity fields sit in a nested "payload" map, while elapsed_time is read from the
        // outer message map.
        val payload = map["payload"] as? Map<*, *> ?: return null
        val elapsedTime = LivestreamEntityHandler.parseElapsedTime(map)

        // More than one entity comes as a list; otherwise the payload itself is the entity
        val entities = payload["entities"] as? List<*>
        // A list with zero or one entries falls through, and the nested payload map itself is then
        // parsed as a single entity.
        if (entities != null && entities.size > 1) {
            // Entities of an unknown type are dropped by mapNotNull, but an element that is not a
            // map makes the cast throw.
            val entityList = entities.mapNotNull {
                LivestreamEntityHandler.parseEntity(it as Map<*, *>, elapsedTime)
            }
            return HighlightedEntitiesEvent(entityList, elapsedTime)
        }

        val entity = LivestreamEntityHandler.parseEntity(payload, elapsedTime) ?: return null
        return HighlightedEvent(entity, elapsedTime)
    }

    private fun unhighlightEntityEvent(map: Map<*, *>): EntityEvent? {
        val payload = map["payload"] as? Map<*, *> ?: return null
        val elapsedTime = LivestreamEntityHandler.parseElapsedTime(map)

        val entities = payload["entities"] as? List<*>
        if (entities != null && entities.size > 1) {
            val entityList = entities.mapNotNull {
                LivestreamEntityHandler.parseEntity(it as Map<*, *>, elapsedTime)
            }
            return UnHighlightedEntitiesEvent(entityList, elapsedTime)
        }

        val entity = LivestreamEntityHandler.parseEntity(payload, elapsedTime) ?: return null
        return UnHighlightedEvent(entity, elapsedTime)
    }

    private fun giveawayCollectionEvent(map: Map<*, *>): EntityEvent? {
        val payload = map["payload"] as? Map<*, *> ?: return null
        val elapsedTime = LivestreamEntityHandler.parseElapsedTime(map)

        val entities = payload["entities"] as? List<*>
        if (entities != null && entities.size > 1) {
            val entityList = entities.mapNotNull {
                LivestreamEntityHandler.parseEntity(it as Map<*, *>, elapsedTime)
            }
            return LaunchedEntitiesEvent(entityList, elapsedTime)
        }

        val entity = LivestreamEntityHandler.parseEntity(payload, elapsedTime) ?: return null
        return LaunchedEvent(entity, elapsedTime)
    }

    private fun phxReplyEvent(
        status: String?,
        payload: Map<*, *>
    ): HighlightResetEvent? {
        // Error replies yield nothing, and a reply without a highlighted_entities list is ignored
        // too.
        if (status == "error") return null
        val highlightedArray = payload["highlighted_entities"] as? List<*> ?: return null
        val openGiveaway = payload["open_entry_giveaway"] as? String

        val highlightedEntities = highlightedArray.mapNotNull {
            // Entities taken from a reply get a null elapsed time.
            LivestreamEntityHandler.parseEntity(it as Map<*, *>, null)
        }.toMutableList()

        // The open giveaway id is appended as a GiveawayEntity with no winners and no time; for
        // example, product p1 highlighted plus open giveaway g1 gives [Product p1, Giveaway g1].
        if (!openGiveaway.isNullOrEmpty()) {
            highlightedEntities.add(LivestreamEntity.GiveawayEntity(openGiveaway, null, null))
        }

        return HighlightResetEvent(highlightedEntities)
    }
}
