/*
 * Gives single LivestreamTriviaGiveaway items by collecting the mapped message flow through a
 * TriviaInteractionCollector that forwards to the caller's collector.
 */
package com.zendevia.channelconn.internal.triviagiveaway;

import com.zendevia.channelconn.internal.MappedFlow;
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveaway;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Wraps a MappedFlow with a TriviaInteractionCollector stage;
 * each collect makes a fresh collector, while the mapper is shared.
 */
public final class NewTriviaGiveawayFlow implements Flow<LivestreamTriviaGiveaway> {

  public final Flow upstream;
  public final TriviaGiveawayDataSourceImpl mapper;

  public NewTriviaGiveawayFlow(MappedFlow upstream, TriviaGiveawayDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    // Nothing reaches the upstream before this call, and each collect starts its own collection of
    // it.
    Object result = this.upstream.collect(new TriviaInteractionCollector(collector, this.mapper),
        continuation);
    // While the upstream is suspended, the COROUTINE_SUSPENDED marker goes back so the caller
    // waits; on completion the result is Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
