/*
 * Turns an upstream flow into a flow of LivestreamUsername values; each collect call wraps the
 * caller's collector with the data source and collects the upstream through that wrapper.
 */
package com.zendevia.channelconn.internal.username;

import com.zendevia.channelconn.username.LivestreamUsername;
import com.zendevia.channelconn.internal.MappedFlow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class UsernameFlow implements Flow<LivestreamUsername> {
    public final Flow upstream;
    public final UsernameDataSourceImpl dataSource;

    public UsernameFlow(MappedFlow mappedFlow, UsernameDataSourceImpl usernameDataSourceImpl) {
        this.upstream = mappedFlow;
        this.dataSource = usernameDataSourceImpl;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object objCollect = this.upstream.collect(new UsernameEventCollector(collector, this.dataSource), continuation);
        // The suspended marker must be passed back unchanged so the caller suspends; any other
        // result means the upstream finished, which is reported as Unit.
        return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
    }
}
