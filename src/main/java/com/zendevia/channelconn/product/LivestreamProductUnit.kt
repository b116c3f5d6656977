/*
 * Maps a livestream product unit to and from JSON through Gson, binding each property to its
 * snake_case key and nesting its options as name/value pairs.
 */
package com.zendevia.channelconn.product

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers must pass id, both prices, unitUrl and unitPosition; the other fields default to
 * null or an empty option list.
 */
data class LivestreamProductUnit(
    @SerializedName("unit_ext_id") var unitExtId: String? = null,
    @SerializedName("id") var id: String,
    @SerializedName("unit_name") var unitName: String? = null,
    @SerializedName("unit_price") var unitPrice: Double,
    @SerializedName("unit_original_price") var unitOriginalPrice: Double,
    @SerializedName("unit_url") var unitUrl: String,
    @SerializedName("unit_options_v2") var unitOptionsV2: List<LivestreamUnitOptions> = emptyList(),
    @SerializedName("image_src") var imageSrc: String? = null,
    @SerializedName("image_id") var imageId: String? = null,
    @SerializedName("unit_position") var unitPosition: Int,
)
