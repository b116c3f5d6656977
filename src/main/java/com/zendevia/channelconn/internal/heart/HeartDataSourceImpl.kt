/*
 * Exposes heart events and the hearts-count-enabled flag as two flows over one shared message
 * stream, each built by a flow wrapper that is given this instance.
 */
package com.zendevia.channelconn.internal.heart

import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.heart.LivestreamHeartEvent
import com.zendevia.channelconn.internal.MessageObservable
import kotlinx.coroutines.flow.Flow

internal class HeartDataSourceImpl(messageObservable: MessageObservable) : LivestreamHeartDataSource {

    private val messageFlow = messageObservable.messageFlow

    override val heartEventFlow: Flow<LivestreamHeartEvent> = HeartEventFlow(messageFlow, this)

    override val heartCountEnabledFlow: Flow<Boolean> = HeartCountEnabledFlow(messageFlow, this)

    companion object {
        // These are the event names HeartEventCollector accepts; a message with any other name
        // produces no heart event.
        val livestreamHeartEvents = listOf(
            "heart_batch", "join_batch"
        )
    }
}
