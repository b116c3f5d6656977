/*
 * An amount as a Double paired with its CurrencyCode.
 */
package com.zendevia.common.product

data class Money(val amount: Double, val currencyCode: CurrencyCode)
