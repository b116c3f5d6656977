/*
 * Adapts channel enable, disable and reset events into product disable events for a downstream
 * collector, keeping only product entities and dropping everything else without emitting.
 */
package com.zendevia.channelconn.internal.product

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.internal.entity.ChannelEvent
import com.zendevia.channelconn.internal.entity.DisabledEntityEvent
import com.zendevia.channelconn.internal.entity.EnabledEvent
import com.zendevia.channelconn.internal.entity.ResetEvent
import com.zendevia.channelconn.product.LivestreamProductDisableEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ProductDisableCollector(
    private val delegate: FlowCollector<LivestreamProductDisableEvent>,
    private val dataSource: ProductDataSource,
) : FlowCollector<ChannelEvent> {
    override suspend fun emit(value: ChannelEvent) {
        // A single enable or disable event whose entity is not a product yields null, so nothing
        // is emitted for it.
        val event = when(value) {
            is DisabledEntityEvent -> {
                val entity = value.entity
                if(entity is LivestreamEntity.ProductEntity) {
                    LivestreamProductDisableEvent.SingleEvent.Disabled(entity, value.elapsedTime)
                } else {
                    null
                }
            }
            is EnabledEvent -> {
                val entity = value.entity
                if(entity is LivestreamEntity.ProductEntity) {
                    LivestreamProductDisableEvent.SingleEvent.Enabled(entity, value.elapsedTime)
                } else {
                    null
                }
            }
            // Fixme: send correct value for resettime
            is ResetEvent -> {
                // A reset keeps only the product entities among the disabled ones. For example,
                // two products and one other entity give a reset of the two products; if none are
                // products, no reset is emitted.
                val entities = value.disabledEntities.filterIsInstance<LivestreamEntity.ProductEntity>()
                if(entities.isNotEmpty()) {
                    LivestreamProductDisableEvent.ResetEvent(entities, null)
                } else {
                    null
                }
            }

        }
        if(event != null) {
            delegate.emit(event)
        }
    }
}
