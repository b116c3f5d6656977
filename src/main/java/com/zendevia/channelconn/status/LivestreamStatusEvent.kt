/*
 * Models livestream status changes as a closed set of events and maps each to a LivestreamStatus,
 * where the result for a completed stream depends on whether a replay exists.
 */
package com.zendevia.channelconn.status

import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload

sealed interface LivestreamStatusEvent {
    data class CompleteLivestream(
        val replayUrl: String?,
        val skipsTo: Int?,
    ) : LivestreamStatusEvent
    data class UpdateLivestream(
        val replayUrl: String?,
        val skipsTo: Int?,
    ) : LivestreamStatusEvent
    object Idle : LivestreamStatusEvent
    data class Activated(val payload: MultihostLivestreamProviderPayload?) : LivestreamStatusEvent
    data class Paused(val payload: MultihostLivestreamProviderPayload?) : LivestreamStatusEvent
    object Resume : LivestreamStatusEvent

    /**
     * UpdateLivestream reaches the else branch, so it yields null.
     */
    fun mapToStatus(hasReplay: Boolean): LivestreamStatus? {
        return when (this) {
            is Activated -> LivestreamStatus.ACTIVE
            is CompleteLivestream -> {
                // hasReplay comes from the caller, not from replayUrl: with hasReplay true the
                // result is REPLAY, otherwise COMPLETED.
                if (hasReplay) LivestreamStatus.REPLAY else LivestreamStatus.COMPLETED
            }
            is Paused -> LivestreamStatus.PAUSED
            is Resume -> LivestreamStatus.ACTIVE
            Idle -> LivestreamStatus.IDLE
            else -> null
        }
    }
}
