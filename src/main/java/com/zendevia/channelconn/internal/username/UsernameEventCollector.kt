/*
 * Filters the raw message stream into username events and passes them downstream. Only a phx_reply
 * whose status is not "error" and whose payload holds a String username produces an event. Every
 * other message is dropped without emitting anything.
 */
package com.zendevia.channelconn.internal.username

import com.zendevia.channelconn.internal.LivestreamMessage
import com.zendevia.channelconn.username.LivestreamUsername
import kotlinx.coroutines.flow.FlowCollector

internal class UsernameEventCollector(
    private val downstream: FlowCollector<LivestreamUsername>,
    private val source: UsernameDataSourceImpl
) : FlowCollector<LivestreamMessage> {

    override suspend fun emit(value: LivestreamMessage) {
        // The list holds only "phx_reply", so this check and the one below agree for now; if the
        // list grows, the other types still give null.
        val livestreamUsername = if (UsernameDataSourceImpl.replyEvents.contains(value.eventType)) {
            if (value.eventType == "phx_reply") {
                when {
                    value.status == "error" -> {
                        null
                    }

                    else -> {
                        val username = value.payload["username"] as? String
                        if (username != null) {

                            // username_info is optional; when it is missing, both errorUsername
                            // and the error text are null.
                            val usernameInfo =
                                value.payload["username_info"] as? Map<String, Any?>
                            val hydratedUsername =
                                usernameInfo?.get("hydrated_username") as? String
                            // A customized username is only valid when the reply carries the stored username
                            val hydratedResponseValid = !(
                                    source.usernameStorage.isMarkCustomizedUsername &&
                                            username != source.usernameStorage.username
                                    )

                            // Example: the stored name is "amy" and marked customized, but the
                            // reply says "amy_2", so isSame is false and error takes
                            // hydration_errors. If the name is not marked customized, isSame is
                            // always true and error is null.
                            LivestreamUsername(
                                username = username,
                                errorUsername = hydratedUsername,
                                isSame = hydratedResponseValid,
                                error = if (!hydratedResponseValid) {
                                    usernameInfo?.get("hydration_errors") as? String
                                } else {
                                    null
                                },
                            )
                        } else {
                            null
                        }
                    }
                }
            } else {
                null
            }
        } else {
            null
        }

        // A null result emits nothing, so downstream collectors never see a null username.
        if (livestreamUsername != null) {
            downstream.emit(livestreamUsername)
        }
    }
}
