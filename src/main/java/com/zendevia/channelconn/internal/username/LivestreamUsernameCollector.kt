/*
 * Converts successful phx_reply messages into LivestreamUsername values for a downstream
 * collector, reading and sometimes updating the repository's usernameStorage along the way. Error
 * replies, other events and replies without a string username emit nothing.
 */
package com.zendevia.channelconn.internal.username

import com.zendevia.channelconn.internal.ChannelMessage
import com.zendevia.channelconn.username.LivestreamUsername
import kotlinx.coroutines.flow.FlowCollector

internal class LivestreamUsernameCollector(
    private val downstream: FlowCollector<LivestreamUsername>,
    private val repository: LivestreamUsernameRepository
) : FlowCollector<ChannelMessage> {

    override suspend fun emit(value: ChannelMessage) {

        val livestreamUsername = if (value.event in LivestreamUsernameRepository.replyEvents) {
            when (value.event) {
                "phx_reply" -> {
                    if (value.status == "error") {
                        null
                    } else {
                        // A reply with no string username returns from emit at once, so nothing is
                        // sent downstream.
                        val username = (value.payload["username"] as? String) ?: return
                        val usernameInfo = value.payload["username_info"] as? Map<*, *>
                        val hydratedUsername = usernameInfo?.get("hydrated_username") as? String

                        // When a customized username is marked, the reply counts as hydrated only
                        // if it equals the stored name: stored "ana" with reply "bob" gives false.
                        // Without the mark it is always true.
                        val isHydrated = if (repository.usernameStorage.isMarkCustomizedUsername) {
                            username == repository.usernameStorage.username
                        } else {
                            true
                        }

                        val hydrationErrors = if (!isHydrated) {
                            usernameInfo?.get("hydration_errors") as? String
                        } else {
                            null
                        }

                        // The stored username is overwritten only when no customized username is
                        // marked, so a marked name survives later replies.
                        if (!repository.usernameStorage.isMarkCustomizedUsername) {
                            repository.usernameStorage.username = username
                        }

                        LivestreamUsername(
                            username = username,
                            hydratedUsername = hydratedUsername,
                            isHydrated = isHydrated,
                            hydrationErrors = hydrationErrors
                        )
                    }
                }
                else -> null
            }
        } else {
            null
        }

        livestreamUsername?.let { username -> downstream.emit(username) }
    }
}
