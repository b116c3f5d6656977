/*
 * Converts heart_batch and join_batch messages into heart events and passes them downstream,
 * dropping every other message.
 */
package com.zendevia.channelconn.internal.heart

import com.zendevia.channelconn.heart.LivestreamHeartEvent
import com.zendevia.channelconn.internal.LivestreamMessage
import kotlinx.coroutines.flow.FlowCollector

internal class HeartEventCollector(
    private val downstream: FlowCollector<LivestreamHeartEvent?>,
    private val source: HeartDataSourceImpl
) : FlowCollector<LivestreamMessage> {

    override suspend fun emit(value: LivestreamMessage) {
        // The list check and the when branches must agree: a name added to the list without a
        // branch falls through to else and yields null.
        val heartEvent = if (HeartDataSourceImpl.livestreamHeartEvents.contains(value.eventType)) {
            when (value.eventType) {
                "heart_batch" -> {
                    // Counts arrive as Double and are truncated, so 5.0 becomes 5; a missing or
                    // non-Double value becomes 0.
                    val count = value.payload["batch_count"] as? Double ?: 0.0
                    val total = value.payload["hearts_count"]as? Double ?: 0.0
                    LivestreamHeartEvent(count.toInt(), total.toInt())
                }
                "join_batch" -> {
                    val total = value.payload["hearts_count"]as? Double ?: 0.0
                    // join_batch supplies only the total, so the batch count is left to the
                    // constructor default.
                    LivestreamHeartEvent(totalCount = total.toInt())
                }
                else -> null
            }
        } else {
            null
        }
        heartEvent?.let { downstream.emit(it) }
    }
}
