/*
 * Supplies LivestreamHeartEvent values from the same kind of MappedFlow and HeartDataSourceImpl as
 * HeartCountEnabledFlow; it differs only in wrapping the caller's collector in a
 * HeartEventCollector.
 */
package com.zendevia.channelconn.internal.heart;

import com.zendevia.channelconn.heart.LivestreamHeartEvent;
import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class HeartEventFlow implements Flow<LivestreamHeartEvent> {

  public final Flow upstream;
  /**
   * Every HeartEventCollector this flow creates receives this same instance.
   */
  public final HeartDataSourceImpl mapper;

  public HeartEventFlow(MappedFlow upstream, HeartDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new HeartEventCollector(collector, this.mapper),
        continuation);
    // Only the suspension marker is passed through; any other result becomes Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
