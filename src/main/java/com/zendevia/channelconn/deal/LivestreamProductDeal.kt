/*
 * Describes one product deal in a livestream. Gson maps its snake_case JSON keys onto these
 * fields, and Java serialization can carry it.
 */
package com.zendevia.channelconn.deal

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LivestreamProductDeal(
    @SerializedName("discount_amount")
    val discountAmount: String,
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("product_ext_id")
    val productExtId: String,
    @SerializedName("coupon_code")
    val couponCode: String,
    @SerializedName("discount_type")
    val discountType: DiscountType,
    @SerializedName("deal_listing_id")
    val dealListingId: String
) : Serializable {

    companion object {
        /**
         * Fixed version id, so Java deserialization accepts streams written by this class.
         */
        private const val serialVersionUID: Long = 1L
    }
}
