// Stand-in for the SDK maker's websocket channel client: JSON text frames
// {"topic", "event", "payload", "ref"} over Java-WebSocket, as the server stand-in speaks them.
package com.zendevia.network.websocket

import com.google.gson.Gson
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.java_websocket.client.WebSocketClient as JavaWebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

internal class ChannelWebSocketClient(
    private val config: WebSocketConfig,
    private val channelName: String,
) : WebSocketClient {
    private val gson = Gson()
    private val messages = MutableSharedFlow<WebSocketMessage>(extraBufferCapacity = Int.MAX_VALUE)
    private val refs = AtomicLong()
    private val replies = ConcurrentHashMap<String, CompletableDeferred<WebSocketMessage>>()

    @Volatile private var socket: Socket? = null
    @Volatile private var joined = false
    @Volatile private var joinParams: Map<String, Any?> = emptyMap()
    @Volatile private var joinRef: String? = null

    override val messagesFlow: Flow<WebSocketMessage> = messages

    override suspend fun connect(params: Map<String, Any?>): WebSocketConnectResult {
        if (joined) return WebSocketConnectResult.AlreadyConnected
        joinParams = params
        val socket = Socket(URI(config.baseUrl)).also { socket = it }
        if (!withContext(Dispatchers.IO) { socket.connectBlocking(TIMEOUT_SECONDS, TimeUnit.SECONDS) }) {
            socket.close()
            val failure = socket.failure ?: return WebSocketConnectResult.Failure.ConnectionTimeout
            return WebSocketConnectResult.Failure.ConnectionError(WebSocketMessage("phx_error", emptyMap(), null, failure))
        }
        val reply = push(socket, "phx_join", joinParams, join = true)
        if (reply == null) {
            socket.close()
            return WebSocketConnectResult.Failure.ConnectionTimeout
        }
        joined = reply.status == "ok"
        if (joined) return WebSocketConnectResult.Success
        socket.close()
        return WebSocketConnectResult.Failure.ConnectionError(reply)
    }

    override suspend fun sendMessage(message: WebSocketMessage): WebSocketSendMessageResult {
        val socket = socket
        if (!joined || socket == null) return WebSocketSendMessageResult.Failure.NoConnection
        val reply = try {
            push(socket, message.eventType, message.payload)
        } catch (e: WebsocketNotConnectedException) {
            return WebSocketSendMessageResult.Failure.NoConnection
        } ?: return WebSocketSendMessageResult.Failure.Timeout
        return if (reply.status == "ok") {
            WebSocketSendMessageResult.Success(reply)
        } else {
            WebSocketSendMessageResult.Failure.WebSocketFailure(reply)
        }
    }

    override fun disconnect(): WebSocketDisconnectResult {
        val socket = socket
        if (socket == null || !socket.isOpen) return WebSocketDisconnectResult.Failure.NoConnection
        joined = false
        this.socket = null
        socket.close()
        return WebSocketDisconnectResult.Success
    }

    override fun updatePayload(params: Map<String, Any?>) {
        joinParams = params
    }

    /** Sends one event and waits for the reply with the same ref; null when none comes in time. */
    private suspend fun push(socket: Socket, event: String, payload: Map<String, Any?>, join: Boolean = false): WebSocketMessage? {
        val ref = refs.incrementAndGet().toString()
        if (join) joinRef = ref
        val reply = CompletableDeferred<WebSocketMessage>().also { replies[ref] = it }
        try {
            socket.send(gson.toJson(mapOf("topic" to channelName, "event" to event, "payload" to payload, "ref" to ref)))
            return withTimeoutOrNull(TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS)) { reply.await() }
        } finally {
            replies.remove(ref)
        }
    }

    private fun receive(text: String) {
        val frame = gson.fromJson(text, Map::class.java) ?: return
        if (frame["topic"] != channelName) return
        val event = frame["event"] as? String ?: return
        @Suppress("UNCHECKED_CAST")
        val payload = frame["payload"] as? Map<String, Any?> ?: emptyMap()
        if (event == "phx_reply") {
            val ref = frame["ref"]?.toString() ?: return
            @Suppress("UNCHECKED_CAST")
            val response = payload["response"] as? Map<String, Any?> ?: emptyMap()
            val reply = WebSocketMessage("phx_reply", response, payload["status"] as? String)
            // The data sources read the channel's state from the join reply, refused or not; it is
            // emitted here so that it comes before the messages that follow it
            if (ref == joinRef) messages.tryEmit(reply)
            replies[ref]?.complete(reply)
        } else {
            messages.tryEmit(WebSocketMessage(event, payload, null))
        }
    }

    private inner class Socket(uri: URI) : JavaWebSocketClient(uri) {
        @Volatile var failure: Exception? = null

        override fun onOpen(handshake: ServerHandshake) = Unit

        override fun onMessage(message: String) = receive(message)

        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            if (this@ChannelWebSocketClient.socket === this) joined = false
        }

        override fun onError(ex: Exception) {
            failure = ex
        }
    }

    private companion object {
        const val TIMEOUT_SECONDS = 10L
    }
}
