package com.zendevia.channelconn.product

import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money

/**
 * productCurrency goes to CurrencyCode.valueOf unchanged, with no trimming or case mapping.
 */
internal fun Double.toMoney(productCurrency: String): Money {
    return Money(this, CurrencyCode.valueOf(productCurrency))
}
