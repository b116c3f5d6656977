/*
 * Yields EntityEvent values from a MappedFlow, using the LivestreamEntityHandler as the mapper.
 * Collecting this flow collects the MappedFlow, so each downstream consumer opens its own pass
 * through the whole chain.
 */
package com.zendevia.channelconn.internal.entity;

import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Its output feeds GiveawayHighlightFlow and LinkHighlightFlow. Each collect wraps the downstream
 * collector in a new HighlightEventCollector.
 */
public final class HighlightEventFlow implements Flow<EntityEvent> {

  public final Flow upstream;
  public final LivestreamEntityHandler mapper;

  public HighlightEventFlow(MappedFlow upstream,
      LivestreamEntityHandler mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new HighlightEventCollector(collector, this.mapper),
        continuation);
    // The upstream's result matters only as the suspension marker; any other value is replaced by
    // Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
