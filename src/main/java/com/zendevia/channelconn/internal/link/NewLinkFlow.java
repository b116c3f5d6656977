/*
 * Emits single LivestreamLink values from a MappedFlow. Each collect wraps the caller's collector
 * and the DefaultLinkDataSource in a new CreateInteractionFilter and hands it to the upstream.
 */
package com.zendevia.channelconn.internal.link;

import com.zendevia.channelconn.link.LivestreamLink;
import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class NewLinkFlow implements Flow<LivestreamLink> {

  public final Flow upstream;
  public final DefaultLinkDataSource mapper;

  public NewLinkFlow(MappedFlow upstream, DefaultLinkDataSource mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new CreateInteractionFilter(collector, this.mapper),
        continuation);
    // The upstream's own result is dropped unless it is the suspension marker, because a finished
    // Flow.collect must report Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
