/*
 * Emits single LivestreamGiveaway values from a MappedFlow, unlike InitialGiveawaysFlow, which
 * emits lists. Collection goes through a new InteractionCollector that holds the caller's
 * collector and the GiveawayDataSourceImpl.
 */
package com.zendevia.channelconn.internal.giveaway;

import com.zendevia.channelconn.giveaway.LivestreamGiveaway;
import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class NewGiveawayFlow implements Flow<LivestreamGiveaway> {

  public final Flow upstream;
  public final GiveawayDataSourceImpl mapper;

  public NewGiveawayFlow(MappedFlow upstream,
      GiveawayDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    // This flow never emits by itself, so every value the caller receives comes through the
    // InteractionCollector.
    Object result = this.upstream.collect(new InteractionCollector(collector, this.mapper),
        continuation);
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
