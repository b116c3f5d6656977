/*
 * Adapts an upstream flow into a flow of LivestreamMessage. Each collect gives the upstream a new
 * MessageMappingCollector that wraps the caller's collector and the
 * DefaultLivestreamWebSocketController. Every other flow shown here is built on a MappedFlow,
 * either directly or through HighlightEventFlow.
 */
package com.zendevia.channelconn.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow implements Flow<LivestreamMessage> {

  public final Flow upstream;
  public final DefaultLivestreamWebSocketController mapper;


  public MappedFlow(Flow upstream,
      DefaultLivestreamWebSocketController mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new MessageMappingCollector(collector, this.mapper),
        continuation);
    // This follows the Kotlin suspend convention: the suspension marker passes through unchanged
    // so the caller suspends, and any other completion is reported as Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
