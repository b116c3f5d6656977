package com.zendevia.common.product

/**
 * A product as the player shows it: its units carry the prices.
 */
data class Product(val units: List<ProductUnit>)

/**
 * originalPrice is the price before a deal, when there is one.
 */
data class ProductUnit(val price: Money, val originalPrice: Money? = null)
