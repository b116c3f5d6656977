/*
 * Supplies LivestreamChatMessage values drawn from a MappedFlow, using the same upstream type and
 * ChatDataSourceImpl as the other chat flows.
 */
package com.zendevia.channelconn.internal.chat;

import com.zendevia.common.livestream.LivestreamChatMessage;
import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Same pipeline shape as ChatEnabledFlow, but the per-collection wrapper is a ChatMessageFilter,
 * built anew on every collect.
 */
public final class ChatMessageFlow implements Flow<LivestreamChatMessage> {

  public final Flow upstream;
  /**
   * Every ChatMessageFilter this flow creates receives this same instance, so any state it holds
   * is shared by concurrent collections.
   */
  public final ChatDataSourceImpl mapper;

  public ChatMessageFlow(MappedFlow upstream,
      ChatDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new ChatMessageFilter(collector, mapper), continuation);
    // The marker is returned untouched when the upstream suspends; any other outcome collapses to
    // Unit, which a completed collect must yield.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
