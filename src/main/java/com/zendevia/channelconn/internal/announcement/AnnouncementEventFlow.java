/*
 * Produces LivestreamAnnouncementEvent values from a MappedFlow. Each collect subscribes to the
 * upstream with a new AnnouncementFilter that wraps the caller's collector and the
 * AnnouncementChannelDataSource, so that wrapper decides what reaches the caller. Nothing is
 * cached between collections, and each call collects the upstream again.
 */
package com.zendevia.channelconn.internal.announcement;

import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent;
import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class AnnouncementEventFlow implements Flow<LivestreamAnnouncementEvent> {

  /**
   * The field is a raw Flow, although the constructor only accepts a MappedFlow; collect needs
   * nothing beyond the Flow interface.
   */
  public final Flow upstream;
  public final AnnouncementChannelDataSource mapper;

  public AnnouncementEventFlow(MappedFlow upstream,
      AnnouncementChannelDataSource mapper) {
    this.upstream = upstream;
    this.mapper = mapper;
  }

  @Override
  public final Object collect(FlowCollector collector,
      Continuation continuation) {
    Object result = this.upstream.collect(new AnnouncementFilter(collector, this.mapper),
        continuation);
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
