/*
 * Holds one product image, with each property bound to its snake_case JSON key for Gson.
 */
package com.zendevia.channelconn.product

import com.google.gson.annotations.SerializedName

data class LivestreamProductImage(
    @SerializedName("id") var id: String,
    @SerializedName("image_src") var imageSrc: String,
    @SerializedName("image_id") var imageId: String,
    @SerializedName("image_position") var imagePosition: Int?,
    @SerializedName("unit_ids") var unitIds: List<String> = emptyList()
)
