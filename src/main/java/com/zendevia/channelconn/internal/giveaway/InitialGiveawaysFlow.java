/*
 * Produces List<LivestreamGiveaway> values from a MappedFlow, so each element passed downstream is
 * a whole list. Each collect gives the upstream a new RepliesCollector that wraps the caller's
 * collector and the GiveawayDataSourceImpl.
 */
package com.zendevia.channelconn.internal.giveaway;

import com.zendevia.channelconn.giveaway.LivestreamGiveaway;
import com.zendevia.channelconn.internal.MappedFlow;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class InitialGiveawaysFlow implements Flow<List<LivestreamGiveaway>> {

  public final Flow upstream;
  public final GiveawayDataSourceImpl mapper;

  public InitialGiveawaysFlow(MappedFlow upstream,
      GiveawayDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new RepliesCollector(collector, this.mapper),
        continuation);
    // The marker is passed on so the caller suspends along with the upstream; any other result
    // becomes Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
