/*
 * Turns the MappedFlow stream into a Flow of Boolean. Each collect hands the upstream a new
 * ChatEnabledFilter built from the caller's collector and the ChatDataSourceImpl.
 */
package com.zendevia.channelconn.internal.chat;

import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChatEnabledFlow implements Flow<Boolean> {

  public final Flow upstream;
  public final ChatDataSourceImpl mapper;

  public ChatEnabledFlow(MappedFlow upstream,
      ChatDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new ChatEnabledFilter(collector, this.mapper),
        continuation);
    // Returning the marker as-is lets the coroutine machinery resume the caller later; a finished
    // upstream collection yields Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
