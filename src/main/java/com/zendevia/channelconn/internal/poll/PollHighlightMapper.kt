/*
 * Converts entity highlight events into poll highlight events for the wrapped collector.
 * Highlight, unhighlight and reset events that involve a poll entity become poll-specific events.
 * Every other case follows one version rule: any player version other than V2 emits
 * ResetEvent(null), and V2 emits nothing. The when is used as a value and has no else branch, so
 * it must cover every EntityEvent subtype.
 */
package com.zendevia.channelconn.internal.poll

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.internal.entity.EntityEvent
import com.zendevia.channelconn.internal.entity.HighlightResetEvent
import com.zendevia.channelconn.internal.entity.HighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.HighlightedEvent
import com.zendevia.channelconn.internal.entity.LaunchedEntitiesEvent
import com.zendevia.channelconn.internal.entity.LaunchedEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEvent
import com.zendevia.channelconn.poll.LivestreamPollHighlightEvent
import com.zendevia.common.player.LivestreamPlayerVersion
import kotlinx.coroutines.flow.FlowCollector

internal class PollHighlightMapper(
    private val collector: FlowCollector<LivestreamPollHighlightEvent>,
    private val dataSource: LivestreamPollDataSourceImpl,
) : FlowCollector<EntityEvent> {
    override suspend fun emit(value: EntityEvent) {
        val event: LivestreamPollHighlightEvent? = when (value) {
            is HighlightedEvent -> {
                // The smart cast lets the poll entity be passed straight to Highlighted together
                // with the event's elapsed time.
                if (value.entity is LivestreamEntity.PollEntity) {
                    LivestreamPollHighlightEvent.SingleEvent.Highlighted(
                        value.entity,
                        value.elapsedTime,
                    )
                } else {
                    // For a non-poll entity, a version other than V2 produces ResetEvent(null).
                    // With V2 the result is null, so the event is dropped.
                    if (dataSource.version != LivestreamPlayerVersion.V2) {
                        LivestreamPollHighlightEvent.ResetEvent(null)
                    } else {
                        null
                    }
                }
            }

            is UnHighlightedEvent -> {
                // This mirrors the highlighted branch: a poll entity becomes UnHighlighted, and a
                // non-poll entity falls back to the version rule.
                if (value.entity is LivestreamEntity.PollEntity) {
                    LivestreamPollHighlightEvent.SingleEvent.UnHighlighted(
                        value.entity,
                        value.elapsedTime,
                    )
                } else {
                    if (dataSource.version != LivestreamPlayerVersion.V2) {
                        LivestreamPollHighlightEvent.ResetEvent(null)
                    } else {
                        null
                    }
                }
            }

            is HighlightResetEvent -> {
                // Only the first poll in list order is reported, and it is passed with null as the
                // second argument. For example, the list [non-poll, P1, P2] gives ResetEvent(P1,
                // null). The any check guarantees that first has an element.
                if (value.highlightedEntities.any { it is LivestreamEntity.PollEntity }) {
                    LivestreamPollHighlightEvent.ResetEvent(
                        value.highlightedEntities.filterIsInstance<LivestreamEntity.PollEntity>().first(),
                        null,
                    )
                } else {
                    if (dataSource.version != LivestreamPlayerVersion.V2) {
                        LivestreamPollHighlightEvent.ResetEvent(null)
                    } else {
                        null
                    }
                }
            }

            is LaunchedEvent -> {
                // Launch events and the bulk entity events never produce a poll-specific result
                // here. They depend only on the version rule.
                if (dataSource.version != LivestreamPlayerVersion.V2) {
                    LivestreamPollHighlightEvent.ResetEvent(null)
                } else {
                    null
                }
            }

            is HighlightedEntitiesEvent -> {
                if (dataSource.version != LivestreamPlayerVersion.V2) {
                    LivestreamPollHighlightEvent.ResetEvent(null)
                } else {
                    null
                }
            }

            is UnHighlightedEntitiesEvent -> {
                if (dataSource.version != LivestreamPlayerVersion.V2) {
                    LivestreamPollHighlightEvent.ResetEvent(null)
                } else {
                    null
                }
            }

            is LaunchedEntitiesEvent -> {
                if (dataSource.version != LivestreamPlayerVersion.V2) {
                    LivestreamPollHighlightEvent.ResetEvent(null)
                } else {
                    null
                }
            }
        }
        // A null result, from a V2 fallback, is skipped so the collector receives only real
        // events.
        if (event != null) {
            collector.emit(event)
        }
    }
}
