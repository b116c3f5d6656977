/*
 * Two player versions; the poll test loops over both entries.
 */
package com.zendevia.common.player

enum class LivestreamPlayerVersion {
    V1,
    V2,
}
