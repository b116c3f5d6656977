/*
 * Holds one name/value option of a livestream product unit, bound by Gson to the JSON keys name
 * and value.
 */
package com.zendevia.channelconn.product

import com.google.gson.annotations.SerializedName

data class LivestreamUnitOptions(
    @SerializedName("name") var name: String,
    @SerializedName("value") var value: String,
)
