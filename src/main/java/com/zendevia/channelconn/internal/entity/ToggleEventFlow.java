/*
 * Emits ChannelEvent values from a MappedFlow and wraps each caller's collector in a new
 * ToggleEventCollector tied to the LivestreamEntityHandler. It takes the same handler type as
 * HighlightEventFlow but uses its own collector wrapper.
 */
package com.zendevia.channelconn.internal.entity;

import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ToggleEventFlow implements Flow<ChannelEvent> {

  public final Flow upstream;
  public final LivestreamEntityHandler mapper;

  public ToggleEventFlow(MappedFlow upstream,
      LivestreamEntityHandler mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    // Creating the wrapper inside collect, rather than once in the constructor, gives each
    // collection its own collector while the upstream and mapper stay shared.
    Object result = this.upstream.collect(new ToggleEventCollector(collector, mapper), continuation);
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
