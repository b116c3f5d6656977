package com.zendevia.channelconn

/**
 * This interface is intended to manage connecting and disconnecting interactions with a WebSocket.
 */
public interface LivestreamWebSocketController {

    /**
     * This method initiates the connection to a WebSocket.
     */
    public suspend fun connect(): LivestreamWebSocketConnectResult

    /**
     * This method disconnects active connection to a WebSocket.
     *
     * @return indication if the disconnection was successfully initiated.
     */
    public fun disconnect(): LivestreamWebSocketDisconnectResult
}
