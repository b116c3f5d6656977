/*
 * Closed set of WebSocket connect outcomes: a single success object, or one of four failure kinds
 * grouped under Failure.
 */
package com.zendevia.channelconn

public sealed interface LivestreamWebSocketConnectResult {
    object Success : LivestreamWebSocketConnectResult

    sealed interface Failure : LivestreamWebSocketConnectResult {
        data class ConnectionRejected(val cause: String) : Failure
        object NoConnectionError : Failure
        object ConnectionTimeout : Failure
        object UnknownConnectionError : Failure
    }
}
