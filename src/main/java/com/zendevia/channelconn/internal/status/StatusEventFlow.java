/*
 * Gives LivestreamStatusEvent items by collecting the mapped message flow through a
 * StatusEventCollector that forwards to the caller's collector.
 */
package com.zendevia.channelconn.internal.status;

import com.zendevia.channelconn.internal.MappedFlow;
import com.zendevia.channelconn.status.LivestreamStatusEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Wraps a MappedFlow with a StatusEventCollector stage;
 * each collect makes a fresh collector, while the mapper is shared.
 */
public final class StatusEventFlow implements Flow<LivestreamStatusEvent> {

  public final Flow upstream;
  public final StatusDataSource mapper;

  public StatusEventFlow(MappedFlow upstream, StatusDataSource mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    // This flow keeps no mutable state of its own, so collect can be called again and will collect
    // the upstream once more.
    Object result = this.upstream.collect(new StatusEventCollector(collector, this.mapper),
        continuation);
    // A suspended upstream yields the COROUTINE_SUSPENDED marker, which is returned as is;
    // otherwise the result is Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
