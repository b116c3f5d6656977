/*
 * Turns a highlight event flow into a flow of LivestreamLinkHighlightEvent: collecting it collects
 * the upstream through a LinkHighlightMapper that wraps the caller's collector.
 */
package com.zendevia.channelconn.internal.link;

import com.zendevia.channelconn.link.LivestreamLinkHighlightEvent;
import com.zendevia.channelconn.internal.entity.HighlightEventFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Built on a HighlightEventFlow, so LinkHighlightMapper receives items only after the
 * HighlightEventCollector and MappedFlow stages.
 */
public final class LinkHighlightFlow implements Flow<LivestreamLinkHighlightEvent> {

  public final Flow upstream;
  public final DefaultLinkDataSource mapper;

  public LinkHighlightFlow(HighlightEventFlow upstream, DefaultLinkDataSource mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    // Nothing reaches the upstream until collect is called, and each call starts a new collection
    // of it.
    Object result = this.upstream.collect(new LinkHighlightMapper(collector, this.mapper),
        continuation);
    // A suspended upstream returns the COROUTINE_SUSPENDED marker, which must go back unchanged so
    // the caller waits; any other return means collection finished, giving Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
