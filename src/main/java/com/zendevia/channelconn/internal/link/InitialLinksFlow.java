/*
 * Produces List<LivestreamLink> values by collecting a MappedFlow through a new
 * InteractionsReplyFilter that wraps the caller's collector and the DefaultLinkDataSource. It is
 * the list-typed counterpart of NewLinkFlow.
 */
package com.zendevia.channelconn.internal.link;

import com.zendevia.channelconn.link.LivestreamLink;
import com.zendevia.channelconn.internal.MappedFlow;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class InitialLinksFlow implements Flow<List<LivestreamLink>> {

  public final Flow upstream;
  public final DefaultLinkDataSource mapper;

  public InitialLinksFlow(MappedFlow upstream, DefaultLinkDataSource mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new InteractionsReplyFilter(collector, this.mapper),
        continuation);
    // Returning the marker keeps the caller suspended with the upstream; otherwise the result is
    // Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
