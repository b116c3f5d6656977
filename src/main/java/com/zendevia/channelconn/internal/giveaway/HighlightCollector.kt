/*
 * Translates internal entity events into public giveaway highlight events and passes them to a
 * downstream collector. Each incoming event is matched by its type. A single-entity event passes
 * only when its entity is a GiveawayEntity, and a reset passes only when its list holds at least
 * one. The list-valued events are dropped, so the downstream sees only giveaway-related events.
 * The elapsed time is carried through unchanged and may be null.
 */
package com.zendevia.channelconn.internal.giveaway

import com.zendevia.channelconn.LivestreamEntity
import com.zendevia.channelconn.giveaway.LivestreamGiveawayHighlightEvent
import com.zendevia.channelconn.giveaway.LivestreamGiveawayHighlightEvent.ResetEvent
import com.zendevia.channelconn.giveaway.LivestreamGiveawayHighlightEvent.SingleEvent.Highlighted
import com.zendevia.channelconn.giveaway.LivestreamGiveawayHighlightEvent.SingleEvent.Launched
import com.zendevia.channelconn.giveaway.LivestreamGiveawayHighlightEvent.SingleEvent.UnHighlighted
import com.zendevia.channelconn.internal.entity.EntityEvent
import com.zendevia.channelconn.internal.entity.HighlightResetEvent
import com.zendevia.channelconn.internal.entity.HighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.HighlightedEvent
import com.zendevia.channelconn.internal.entity.LaunchedEntitiesEvent
import com.zendevia.channelconn.internal.entity.LaunchedEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEvent
import kotlinx.coroutines.flow.FlowCollector

internal class HighlightCollector(
    private val downstream: FlowCollector<LivestreamGiveawayHighlightEvent>,
    private val dataSource: GiveawayDataSourceImpl
) : FlowCollector<EntityEvent> {
    override suspend fun emit(value: EntityEvent) {
        // The when has no else branch, so adding a new EntityEvent subtype stops compilation until
        // a branch is added here.
        val result = when (value) {
            is HighlightResetEvent -> if (value.highlightedEntities.any { it is LivestreamEntity.GiveawayEntity }) {
                // Only the first giveaway in the list is kept; for example, a list [non-giveaway
                // A, G1, G2] yields ResetEvent(G1, elapsedTime), and the earlier any check stops
                // first() from throwing on a list with no giveaway.
                ResetEvent(
                    value.highlightedEntities.filterIsInstance<LivestreamEntity.GiveawayEntity>().first(),
                    value.elapsedTime
                )
            } else null

            is HighlightedEvent -> if (value.entity is LivestreamEntity.GiveawayEntity) {
                // The is check smart-casts value.entity to GiveawayEntity, which is why it can be
                // passed as giveawayEntity without a cast.
                Highlighted(
                    giveawayEntity = value.entity,
                    elapsedTime = value.elapsedTime
                )
            } else null

            is LaunchedEvent -> if (value.entity is LivestreamEntity.GiveawayEntity) {
                Launched(
                    giveawayEntity = value.entity,
                    elapsedTime = value.elapsedTime
                )
            } else null

            is UnHighlightedEvent -> if (value.entity is LivestreamEntity.GiveawayEntity) {
                UnHighlighted(
                    giveawayEntity = value.entity,
                    elapsedTime = value.elapsedTime
                )
            } else null

            is HighlightedEntitiesEvent -> null
            is LaunchedEntitiesEvent -> null
            is UnHighlightedEntitiesEvent -> null
        }
        // A null result, from a non-giveaway entity or a list-valued event, skips the downstream
        // emit entirely.
        result?.let { giveaways ->
            downstream.emit(giveaways)
        }
    }
}
