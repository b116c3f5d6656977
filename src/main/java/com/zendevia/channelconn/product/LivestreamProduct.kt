/*
 * Models a livestream product parsed from JSON, with Gson mapping each snake_case key to its
 * property. It also adds a helper that turns a Double amount into Money in a product's currency.
 */
package com.zendevia.channelconn.product

import com.google.gson.annotations.SerializedName
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money

/**
 * Properties without defaults must be supplied when built from Kotlin. The call-to-action fields
 * and hidden are nullable, so an absent value is null rather than false or empty.
 */
data class LivestreamProduct(
    @SerializedName("product_ext_id")
    var productExtId: String? = null,
    @SerializedName("id")
    var id: String,
    @SerializedName("product_name")
    var productName: String,
    @SerializedName("product_subtitle")
    var productSubtitle: String?,
    @SerializedName("product_currency")
    var productCurrency: String,
    @SerializedName("product_description")
    var productDescription: String? = null,
    @SerializedName("product_options")
    var productOptions: List<String> = emptyList(),
    @SerializedName("product_units")
    var productUnits: List<LivestreamProductUnit> = emptyList(),
    @SerializedName("product_images")
    var productImages: List<LivestreamProductImage> = emptyList(),
    @SerializedName("product_hide_price")
    val hidePrice: Boolean,
    @SerializedName("business_store_id")
    val businessStoreId: String,
    @SerializedName("business_store_name")
    val businessStoreName: String,
    @SerializedName("custom_cta_title_translation")
    val customCTATitleTranslation: String?,
    @SerializedName("hide_primary_cta")
    val hidePrimaryCTA: Boolean?,
    @SerializedName("custom_cta_target")
    val customCTATarget: String?,
    @SerializedName("custom_cta_url")
    val customCTAUrl: String?,
    @SerializedName("custom_cta_title")
    val customCTATitle: String?,
    @SerializedName("hidden")
    val hidden: Boolean?
)

/**
 * The receiver Double becomes the amount, and productCurrency goes as-is to CurrencyCode.valueOf.
 * Its spelling must therefore match what that lookup accepts.
 */
internal fun Double.toMoney(productCurrency: String): Money {
    return Money(this, CurrencyCode.valueOf(productCurrency))
}
