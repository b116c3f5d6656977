/*
 * Turns channel messages into product lists and passes the entity handler's highlight and toggle
 * flows through collectors into product event flows. Each public flow is built with flow, so every
 * collection starts a fresh collection of its source. The product flow gives its downstream
 * collector and this source to ProductUpdateCollector, which can call parseProducts. Parsing
 * rebuilds each product through Gson and then discounts its units using the current deals list, so
 * deals must be assigned before the messages they should affect are parsed.
 */
package com.zendevia.channelconn.internal.product

import com.zendevia.channelconn.deal.DiscountType
import com.zendevia.channelconn.deal.LivestreamProductDeal
import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.entity.LivestreamEntityHandler
import com.zendevia.channelconn.product.LivestreamProduct
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductDisableEvent
import com.zendevia.channelconn.product.LivestreamProductHighlightEvent
import com.zendevia.common.player.LivestreamPlayerVersion
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.math.max

internal class ProductDataSource(
    internal val version: LivestreamPlayerVersion,
    messageObservable: MessageObservable,
    entityHandler: LivestreamEntityHandler,
    internal val gson: Gson
) : LivestreamProductDataSource {

    override val productsFlow: Flow<List<LivestreamProduct>> = flow {
        messageObservable.messageFlow.collect(ProductUpdateCollector(this, this@ProductDataSource))
    }

    override val productHighlightEventFlow: Flow<LivestreamProductHighlightEvent> = flow {
        entityHandler.highlightFlow.collect(ProductHighlightCollector(this, this@ProductDataSource))
    }

    override val productDisableEventFlow: Flow<LivestreamProductDisableEvent> = flow {
        entityHandler.toggleFlow.collect(ProductDisableCollector(this, this@ProductDataSource))
    }

    /**
     * Read on every applyDeal call, so a new list changes only products parsed after the
     * assignment; an empty list leaves all prices untouched.
     */
    internal var deals: List<LivestreamProductDeal> = emptyList()

    internal fun parseProducts(message: LivestreamMessage): List<LivestreamProduct>? {
        // Null when "products" is missing or not a list, so ProductUpdateCollector emits nothing;
        // an empty list is still emitted.
        val productsData = message.payload["products"] as? List<Map<String, Any>> ?: return null
        val products = mutableListOf<LivestreamProduct>()

        productsData.forEach { product ->
            try {
                // Each map is serialised back to JSON and read as a LivestreamProduct; a
                // JsonSyntaxException drops only that entry, and the rest are still added.
                gson.fromJson(gson.toJson(product), LivestreamProduct::class.java)
                    ?.also {
                        applyDeal(it)
                    }
            } catch (e: JsonSyntaxException) {
                null
            }?.let {
                products += it
            }
        }
        return products
    }

    private fun applyDeal(product: LivestreamProduct) {
        // Only the first deal whose productId matches is used; a product with no deal, or a deal
        // amount that is not a number such as "ten", keeps its prices.
        val deal = deals.firstOrNull { it.productId == product.id } ?: return
        val dealAmountDouble = deal.discountAmount.toDoubleOrNull() ?: return
        val productUnits = product.productUnits

        // Units are changed in place. With price 80 and original 100, original stays 100; a 25
        // PERCENTAGE deal gives 60, and a FIXED_AMOUNT deal of 100 gives 0, never negative.
        productUnits.forEach { unit ->
            unit.unitOriginalPrice = max(unit.unitPrice, unit.unitOriginalPrice)

            when (deal.discountType) {
                DiscountType.PERCENTAGE -> unit.unitPrice = unit.unitPrice * (1.0 - dealAmountDouble / 100.0)
                DiscountType.FIXED_AMOUNT -> unit.unitPrice = max(0.0, unit.unitPrice - dealAmountDouble)
            }
        }
    }

    internal companion object {
        val eventNames = listOf("update_product", "phx_reply")
    }
}
