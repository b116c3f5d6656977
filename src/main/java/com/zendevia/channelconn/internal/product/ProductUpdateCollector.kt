/*
 * Turns livestream messages into product list updates. Only messages whose event type is in
 * ProductDataSource.eventNames are considered, and a parsed list is forwarded to the downstream
 * collector.
 */
package com.zendevia.channelconn.internal.product

import com.zendevia.channelconn.deal.LivestreamProductDeal
import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.product.LivestreamProduct
import kotlinx.coroutines.flow.FlowCollector

internal class ProductUpdateCollector(
    private val delegate: FlowCollector<List<LivestreamProduct>>,
    private val dataSource: ProductDataSource,
) : FlowCollector<LivestreamMessage> {
    override suspend fun emit(value: LivestreamMessage) {
        val products = if(value.eventType in ProductDataSource.eventNames) {
            when {
                value.eventType == "update_product" -> dataSource.parseProducts(value)
                // A non-error reply first replaces the data source's stored deals, using an empty
                // list when the payload has no deals list, and only then parses products from the
                // same message.
                value.eventType == "phx_reply" && value.status != "error" -> {
                    val dealMaps = value.payload["deals"] as? List<Map<String, Any?>> ?: emptyList()
                    // Each deal is round-tripped through JSON to build the typed object
                    dataSource.deals = dealMaps.map {
                        dataSource.gson.fromJson(dataSource.gson.toJson(it), LivestreamProductDeal::class.java)
                    }
                    dataSource.parseProducts(value)
                }
                else -> null
            }
        } else {
            null
        }
        // Other event types, error replies and a null parse result all emit nothing.
        if(products != null) {
            delegate.emit(products)
        }
    }
}
