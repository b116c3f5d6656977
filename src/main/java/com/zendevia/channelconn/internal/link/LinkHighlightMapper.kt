/*
 * Filters the entity highlight stream down to link-related events and sits as a collector between
 * the entity handler's flow and a link highlight consumer. Each incoming entity event becomes the
 * matching single, multi or reset link highlight event and is passed on with its elapsed time.
 * Events involving no link entity, and all launch events, are dropped.
 */
package com.zendevia.channelconn.internal.link

import com.zendevia.channelconn.LivestreamEntity.LinkEntity
import com.zendevia.channelconn.internal.entity.EntityEvent
import com.zendevia.channelconn.internal.entity.HighlightResetEvent
import com.zendevia.channelconn.internal.entity.HighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.HighlightedEvent
import com.zendevia.channelconn.internal.entity.LaunchedEntitiesEvent
import com.zendevia.channelconn.internal.entity.LaunchedEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEntitiesEvent
import com.zendevia.channelconn.internal.entity.UnHighlightedEvent
import com.zendevia.channelconn.link.LivestreamLinkHighlightEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps entity events to link highlight events and emits them downstream only when they concern a [LinkEntity].
 * @param dataSource the link data source this collector belongs to
 * */
internal class LinkHighlightMapper(
    private val downstream: FlowCollector<LivestreamLinkHighlightEvent>,
    private val dataSource: DefaultLinkDataSource,
) : FlowCollector<EntityEvent> {

    override suspend fun emit(value: EntityEvent) {
        // Used as an expression, so every EntityEvent subtype needs a branch. Launched events
        // always map to null and are dropped.
        val event: LivestreamLinkHighlightEvent? = when (value) {
            is HighlightedEvent -> {
                // The is-check smart-casts value.entity to LinkEntity, which needs entity to be a
                // stable property. A highlighted non-link entity yields null.
                if (value.entity is LinkEntity) {
                    LivestreamLinkHighlightEvent.SingleEvent.Highlighted(
                        linkEntity = value.entity,
                        elapsedTime = value.elapsedTime
                    )
                } else null
            }

            is UnHighlightedEvent -> {
                if (value.entity is LinkEntity) {
                    LivestreamLinkHighlightEvent.SingleEvent.UnHighlighted(
                        linkEntity = value.entity,
                        elapsedTime = value.elapsedTime
                    )
                } else null
            }

            is HighlightedEntitiesEvent -> {
                // A multi event is kept when at least one entity is a link, and only the links are
                // forwarded. For entities [link A, non-link B, link C] the emitted list is [A, C].
                // With no link, null drops the event, so no empty list is ever sent.
                if (value.entities.any { it is LinkEntity }) {
                    LivestreamLinkHighlightEvent.MultiEvent.Highlighted(
                        linkEntities = value.entities.filterIsInstance<LinkEntity>(),
                        elapsedTime = value.elapsedTime
                    )
                } else null
            }

            is HighlightResetEvent -> {
                // Reset carries no elapsed time and lists only the highlighted link entities,
                // following the same any-then-filter rule.
                if (value.highlightedEntities.any { it is LinkEntity }) {
                    LivestreamLinkHighlightEvent.ResetEvent(
                        highlightedLinkEntity = value.highlightedEntities.filterIsInstance<LinkEntity>()
                    )
                } else null
            }

            is UnHighlightedEntitiesEvent -> {
                if (value.entities.any { it is LinkEntity }) {
                    LivestreamLinkHighlightEvent.MultiEvent.UnHighlighted(
                        linkEntities = value.entities.filterIsInstance<LinkEntity>(),
                        elapsedTime = value.elapsedTime
                    )
                } else null
            }

            is LaunchedEvent, is LaunchedEntitiesEvent -> null
        }
        if (event != null) {
            downstream.emit(event)
        }
    }
}
