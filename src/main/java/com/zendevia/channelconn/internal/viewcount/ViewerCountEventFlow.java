/*
 * Turns an upstream flow into a flow of LivestreamViewerCountEvent values; nothing runs until
 * collect is called, and each call makes one pass over the upstream.
 */
package com.zendevia.channelconn.internal.viewcount;

import com.zendevia.channelconn.viewercount.LivestreamViewerCountEvent;
import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ViewerCountEventFlow implements Flow<LivestreamViewerCountEvent> {
    public final Flow upstream;
    public final ViewerCountDataSourceImpl dataSource;

    public ViewerCountEventFlow(MappedFlow mappedFlow, ViewerCountDataSourceImpl viewerCountDataSourceImpl) {
        this.upstream = mappedFlow;
        this.dataSource = viewerCountDataSourceImpl;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // A new EventFlowCollector is made for each call, so separate collections never share a
        // collector; it receives each upstream value along with the data source.
        Object objCollect = this.upstream.collect(new EventFlowCollector(collector, this.dataSource), continuation);
        return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
    }
}
