/*
 * The two kinds of discount: a percentage or a fixed amount.
 */
package com.zendevia.channelconn.deal

enum class DiscountType {
    PERCENTAGE,
    FIXED_AMOUNT,
}
