/*
 * Adapts entity highlight events into product highlight events for a downstream collector. Product
 * entities pass through, and multi-entity events are narrowed to products, becoming a single event
 * when only one product remains. When no product is involved, the outcome depends on the data
 * source's player version: V2 emits nothing, while any other version emits a reset with an empty
 * list. Launch events never produce output.
 */
package com.zendevia.channelconn.internal.product

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.internal.entity.EntityEvent
import com.zendevia.channelconn.internal.entity.HighlightResetEvent
import com.zendevia.channelconn.internal.entity.HighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.HighlightedEvent
import com.zendevia.channelconn.internal.entity.LaunchedEntitiesEvent
import com.zendevia.channelconn.internal.entity.LaunchedEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEvent
import com.zendevia.channelconn.product.LivestreamProductHighlightEvent
import com.zendevia.common.player.LivestreamPlayerVersion
import kotlinx.coroutines.flow.FlowCollector

internal class ProductHighlightCollector(
    private val delegate: FlowCollector<LivestreamProductHighlightEvent>,
    private val dataSource: ProductDataSource,
) : FlowCollector<EntityEvent> {
    override suspend fun emit(value: EntityEvent) {
        val event = when(value) {
            is HighlightedEvent -> {
                val entity = value.entity
                // For a non-product entity, versions other than V2 send a ResetEvent with an empty
                // list in its place, while V2 drops the event; every branch below follows the same
                // rule.
                if(entity is LivestreamEntity.ProductEntity) {
                    LivestreamProductHighlightEvent.SingleEvent.Highlighted(entity, value.elapsedTime)
                } else if(dataSource.version != LivestreamPlayerVersion.V2) {
                    LivestreamProductHighlightEvent.ResetEvent(emptyList())
                } else {
                    null
                }
            }
            is UnHighlightedEvent -> {
                val entity = value.entity
                if(entity is LivestreamEntity.ProductEntity) {
                    LivestreamProductHighlightEvent.SingleEvent.UnHighlighted(entity, value.elapsedTime)
                } else if(dataSource.version != LivestreamPlayerVersion.V2) {
                    LivestreamProductHighlightEvent.ResetEvent(emptyList())
                } else {
                    null
                }
            }
            is HighlightedEntitiesEvent -> {
                // Filtering comes first, so the single or multi choice counts products only.
                // [product A, other X] becomes SingleEvent.Highlighted(A), [A, B] becomes
                // MultiEvent.Highlighted([A, B]), and [X] alone follows the version rule.
                val entities = value.entities.filterIsInstance<LivestreamEntity.ProductEntity>()
                if(entities.isNotEmpty()) {
                    if(entities.size == 1) {
                        LivestreamProductHighlightEvent.SingleEvent.Highlighted(entities.first(), value.elapsedTime)
                    } else {
                        LivestreamProductHighlightEvent.MultiEvent.Highlighted(entities, value.elapsedTime)
                    }
                } else if(dataSource.version != LivestreamPlayerVersion.V2){
                    LivestreamProductHighlightEvent.ResetEvent(emptyList())
                } else {
                    null
                }
            }
            is UnHighlightedEntitiesEvent -> {
                // Unhighlighting uses the same filter and size split as highlighting, so a list
                // left with one product reports a single UnHighlighted event.
                val entities = value.entities.filterIsInstance<LivestreamEntity.ProductEntity>()
                if(entities.isNotEmpty()) {
                    if(entities.size == 1) {
                        LivestreamProductHighlightEvent.SingleEvent.UnHighlighted(entities.first(), value.elapsedTime)
                    } else {
                        LivestreamProductHighlightEvent.MultiEvent.UnHighlighted(entities, value.elapsedTime)
                    }
                } else if(dataSource.version != LivestreamPlayerVersion.V2){
                    LivestreamProductHighlightEvent.ResetEvent(emptyList())
                } else {
                    null
                }
            }
            // Fixme: send correct value for resettime
            is HighlightResetEvent -> {
                // A reset with at least one product carries just those products. With none, it
                // falls back to the version rule, so outside V2 it still emits a reset with an
                // empty list.
                val entities = value.highlightedEntities.filterIsInstance<LivestreamEntity.ProductEntity>()
                if(entities.isNotEmpty()) {
                    LivestreamProductHighlightEvent.ResetEvent(entities, null)
                } else if(dataSource.version != LivestreamPlayerVersion.V2){
                    LivestreamProductHighlightEvent.ResetEvent(emptyList())
                } else {
                    null
                }
            }
            is LaunchedEvent, is LaunchedEntitiesEvent -> null
        }
        if(event != null) {
            delegate.emit(event)
        }
    }

}
