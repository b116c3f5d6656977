/*
 * Exposes a flow of LivestreamStatusEvent values built from the message observable's messageFlow,
 * and supplies the payload parser and the event-name list that StatusEventCollector relies on.
 * StatusEventFlow is given this data source itself, so that parsing goes back through
 * parsePayload.
 */
package com.zendevia.channelconn.internal.status

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import kotlinx.coroutines.flow.Flow

internal class StatusDataSource(
    messageObservable: MessageObservable,
) : LivestreamStatusDataSource {

    /**
     * Passes this while the object is still being constructed, so StatusEventFlow must not call
     * parsePayload during its own construction.
     */
    private val statusFlow = StatusEventFlow(messageObservable.messageFlow, this)

    override val statusEventFlow: Flow<LivestreamStatusEvent>
        get() = statusFlow

    /** Reads the provider token and uid of the message; null when either is missing. */
    fun parsePayload(message: LivestreamMessage): MultihostLivestreamProviderPayload? {
        val providerInfo = message.payload["provider_info"] as? Map<String, Any?>
        val token = providerInfo?.get("token") as? String
        // Only a Double uid passes this safe cast; toInt truncates it, so 42.0 becomes 42 and 42.9
        // also becomes 42.
        val uid = providerInfo?.get("uid") as? Double
        return if (uid != null && token != null) {
            MultihostLivestreamProviderPayload(token = token, uid = uid.toInt())
        } else {
            null
        }
    }

    companion object {
        /**
         * The collectors drop any message whose eventType is not listed here, so adding a new
         * event also needs a branch in StatusEventCollector.
         */
        val supportedEvents = listOf(
            "complete_live_stream",
            "pause_live_stream",
            "resume_live_stream",
            "start_live_stream",
            "update_live_stream",
            "phx_reply"
        )
    }
}
