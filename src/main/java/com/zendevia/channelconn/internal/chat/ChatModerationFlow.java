/*
 * Emits LivestreamMessageModerator values by collecting a MappedFlow through a new
 * ChatModerationFilter that holds the caller's collector and the ChatDataSourceImpl. No buffering
 * is added, and exceptions or cancellation from the upstream propagate out of collect because
 * nothing here catches them.
 */
package com.zendevia.channelconn.internal.chat;

import com.zendevia.common.livestream.LivestreamMessageModerator;
import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChatModerationFlow implements Flow<LivestreamMessageModerator> {

  public final Flow upstream;
  public final ChatDataSourceImpl mapper;

  public ChatModerationFlow(MappedFlow upstream,
      ChatDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new ChatModerationFilter(collector, this.mapper),
        continuation);
    // A suspended upstream returns the marker to the caller; otherwise collection is complete and
    // the result is Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
