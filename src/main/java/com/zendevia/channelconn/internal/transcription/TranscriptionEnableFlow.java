/*
 * Gives Boolean values by collecting the mapped message flow through a
 * TranscriptionEnableCollector that feeds the caller's collector.
 */
package com.zendevia.channelconn.internal.transcription;

import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Wraps a MappedFlow with a TranscriptionEnableCollector stage;
 * each collect makes a fresh collector, while the mapper is shared.
 */
public final class TranscriptionEnableFlow implements Flow<Boolean> {

  /**
   * A raw Flow field; the constructor accepts only a MappedFlow for it.
   */
  public final Flow upstream;
  public final TranscriptionDataSourceImpl mapper;

  public TranscriptionEnableFlow(MappedFlow upstream, TranscriptionDataSourceImpl mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    // Upstream cancellation and exceptions pass straight through, because nothing here catches
    // them.
    Object result = this.upstream.collect(new TranscriptionEnableCollector(collector, this.mapper),
        continuation);
    // The suspension marker goes back as is; Unit is returned when the upstream finished without
    // suspending.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
