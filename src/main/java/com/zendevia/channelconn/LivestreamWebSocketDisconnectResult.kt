/*
 * The result of a disconnect request. Failure is itself sealed, and NoConnection is its one case
 * shown.
 */
package com.zendevia.channelconn

public sealed interface LivestreamWebSocketDisconnectResult {
    object Success : LivestreamWebSocketDisconnectResult

    sealed interface Failure : LivestreamWebSocketDisconnectResult {
        object NoConnection : Failure
    }
}
