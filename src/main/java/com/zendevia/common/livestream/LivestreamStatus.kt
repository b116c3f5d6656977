/*
 * Five states a livestream can be in, declared in this order.
 */
package com.zendevia.common.livestream

enum class LivestreamStatus {
    IDLE,
    ACTIVE,
    PAUSED,
    COMPLETED,
    REPLAY,
}
