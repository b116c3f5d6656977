/*
 * Gives LivestreamTriviaGiveawayHighlightEvent items by collecting the highlight event flow
 * through a TriviaHighlightCollector placed ahead of the caller's collector.
 */
package com.zendevia.channelconn.internal.triviagiveaway;

import com.zendevia.channelconn.internal.entity.HighlightEventFlow;
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayHighlightEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Wraps a HighlightEventFlow with a TriviaHighlightCollector stage;
 * each collect makes a fresh collector, while the mapper is shared.
 */
public final class TriviaGiveawayHighlightFlow implements Flow<LivestreamTriviaGiveawayHighlightEvent> {

  /**
   * Holds the HighlightEventFlow from the constructor under a raw Flow type.
   */
  public final Flow upstream;
  public final TriviaGiveawayDataSourceImpl mapper;

  public TriviaGiveawayHighlightFlow(HighlightEventFlow upstream, TriviaGiveawayDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    // The upstream's items reach the caller only through the TriviaHighlightCollector, and its
    // exceptions and cancellation pass through uncaught.
    Object result = this.upstream.collect(new TriviaHighlightCollector(collector, this.mapper),
        continuation);
    // Hands back the suspension marker as is; a collection that ended without suspending returns
    // Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
