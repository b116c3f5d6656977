package com.zendevia.channelconn.internal.product

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.deal.DiscountType
import com.zendevia.channelconn.deal.LivestreamProductDeal
import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.entity.EntityEvent
import com.zendevia.channelconn.internal.entity.HighlightedEvent
import com.zendevia.channelconn.internal.entity.LivestreamEntityHandler
import com.zendevia.channelconn.product.LivestreamProduct
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.gson.Gson
import com.zendevia.gson.JsonSyntaxException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlin.math.max

/**
 * Messages arrive untyped and are turned into products here, with any matching deal applied to
 * their prices before they are emitted.
 */
internal class ProductDataSource(
    private val version: LivestreamPlayerVersion,
    messageObservable: MessageObservable,
    livestreamEntityDataSource: LivestreamEntityHandler,
    private val gson: Gson
) : LivestreamProductDataSource {

    override val productsFlow: Flow<List<LivestreamProduct>> =
        messageObservable
            .messageFlow
            .mapNotNull(::parseProducts)

    override val productHighlightEventFlow: Flow<LivestreamProduct?> =
        livestreamEntityDataSource.highlightFlow
            .mapNotNull(::parseProductsFromEntityHighlight)

    override val productDisableEventFlow: Flow<LivestreamProduct> =
        livestreamEntityDataSource.toggleFlow
            .mapNotNull(::parseProductsFromRawToggle)

    private var deals: List<LivestreamProductDeal> = emptyList()

    private fun parseProducts(message: LivestreamMessage): List<LivestreamProduct>? {
        // Null when "products" is missing or not a list, so mapNotNull drops the message; an empty
        // list is still emitted.
        val productsData = message.payload["products"] as? List<Map<String, Any>> ?: return null
        val products = mutableListOf<LivestreamProduct>()

        productsData.forEach { product ->
            try {
                // Round-trips the untyped map through JSON to build a typed product. A
                // JsonSyntaxException drops only that entry, so one bad product keeps the rest.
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

    private fun parseProductsFromEntityHighlight(event: EntityEvent): LivestreamProduct? =
        ((event as? HighlightedEvent)?.entity as? LivestreamEntity.ProductEntity)?.product

    private fun parseProductsFromRawToggle(entity: LivestreamEntity): LivestreamProduct? =
        (entity as? LivestreamEntity.ProductEntity)?.product

    private fun applyDeal(product: LivestreamProduct) {
        // Only the first deal with a matching id applies, and a non-numeric amount leaves prices
        // unchanged.
        val deal = deals.firstOrNull { it.productId == product.id } ?: return
        val dealAmountDouble = deal.discountAmount.toDoubleOrNull() ?: return
        val productUnits = product.productUnits

        // Units are changed in place. With price 80 and original 100, original stays 100; a 25
        // PERCENTAGE deal gives 60, and an AMOUNT deal of 100 gives 0, never negative.
        productUnits.forEach { unit ->
            unit.unitOriginalPrice = max(unit.unitPrice, unit.unitOriginalPrice)

            when (deal.discountType) {
                DiscountType.PERCENTAGE -> unit.unitPrice = unit.unitPrice * (1.0 - dealAmountDouble / 100.0)
                DiscountType.AMOUNT -> unit.unitPrice = max(0.0, unit.unitPrice - dealAmountDouble)
            }
        }
    }

    private companion object {
        val eventNames = listOf("update_product", "phx_reply")
    }
}
