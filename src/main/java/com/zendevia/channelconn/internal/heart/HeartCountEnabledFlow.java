/*
 * Exposes a Flow of Boolean derived from a MappedFlow. Each collect runs the upstream with a new
 * HeartCountEnabledCollector built from the caller's collector and the HeartDataSourceImpl.
 */
package com.zendevia.channelconn.internal.heart;

import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class HeartCountEnabledFlow implements Flow<Boolean> {

  public final Flow upstream;
  public final HeartDataSourceImpl mapper;

  public HeartCountEnabledFlow(MappedFlow upstream, HeartDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new HeartCountEnabledCollector(collector, this.mapper),
        continuation);
    // The suspension marker is returned unchanged; a finished upstream collection is reported as
    // Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
