/*
 * Gives single LivestreamPoll items by running the mapped message flow through a PollCreateMapper
 * ahead of the caller's collector.
 */
package com.zendevia.channelconn.internal.poll;

import com.zendevia.channelconn.internal.MappedFlow;
import com.zendevia.channelconn.poll.LivestreamPoll;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Wraps a MappedFlow with a PollCreateMapper stage;
 * each collect makes a fresh collector, while the mapper is shared.
 */
public final class NewPollFlow implements Flow<LivestreamPoll> {

  public final Flow upstream;
  public final LivestreamPollDataSourceImpl mapper;

  public NewPollFlow(MappedFlow upstream, LivestreamPollDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    // Without this wrapping, the collector would receive the upstream's mapped messages instead of
    // polls.
    Object result = this.upstream.collect(new PollCreateMapper(collector, this.mapper),
        continuation);
    // The suspension marker goes back as is so the caller resumes later, and Unit marks a
    // collection that ended without suspending.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
