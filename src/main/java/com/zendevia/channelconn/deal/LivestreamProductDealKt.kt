/*
 * Discounts every unit of a product by a livestream deal and returns a copy; discount text that is
 * not a number returns the receiver unchanged.
 */
@file:JvmName("LivestreamProductDealKt")

package com.zendevia.channelconn.deal

import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductUnit
import kotlin.math.max

fun Product.applyDealToProduct(deal: LivestreamProductDeal): Product {
    val amount = deal.discountAmount.toDoubleOrNull()
    if (amount != null) {
        val discountedUnits = this.units.map {
            // Keeps the higher of the current and earlier original price, with a null original
            // counting as 0.
            val regularPrice: Double = max(it.price.amount, it.originalPrice?.amount ?: 0.0)
            // The undiscounted price is kept as the original price; the deal is applied to the current price
            val unit = it.copy(originalPrice = Money(regularPrice, it.price.currencyCode))
            when (deal.discountType) {
                // Example: price 80 at 25 gives 80 × 0.75 = 60.
                DiscountType.PERCENTAGE -> unit.copy(price = unit.price.copy(amount = unit.price.amount * (1.0 - amount / 100.0)))
                // Floored at zero, so price 5 less 8 gives 0.
                DiscountType.FIXED_AMOUNT -> unit.copy(price = unit.price.copy(amount = max(0.0, unit.price.amount - amount)))
            }
        }
        return this.copy(units = discountedUnits)
    }
    return this
}
