/*
 * Produces LivestreamGiveawayHighlightEvent values by collecting a HighlightEventFlow through a
 * new HighlightCollector that carries the caller's collector and the GiveawayDataSourceImpl. A
 * single collect here creates three nested wrappers, one for each flow in the chain, and all of
 * them are fresh for that call.
 */
package com.zendevia.channelconn.internal.giveaway;

import com.zendevia.channelconn.giveaway.LivestreamGiveawayHighlightEvent;
import com.zendevia.channelconn.internal.entity.HighlightEventFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Built on a HighlightEventFlow, so items reach HighlightCollector only after passing its
 * HighlightEventCollector and MappedFlow's collector stages.
 */
public final class GiveawayHighlightFlow implements Flow<LivestreamGiveawayHighlightEvent> {

  /**
   * The field is a raw Flow, but the constructor accepts only a HighlightEventFlow; unlike the
   * other giveaway flows, this one is not fed directly by a MappedFlow.
   */
  public final Flow upstream;
  public final GiveawayDataSourceImpl mapper;

  public GiveawayHighlightFlow(HighlightEventFlow upstream,
      GiveawayDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new HighlightCollector(collector, this.mapper),
        continuation);
    // Suspension passes straight back to the caller; completion is reported as Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
