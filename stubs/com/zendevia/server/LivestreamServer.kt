// Stand-in for the livestream server, for the example and the tests: a Java-WebSocket server that
// speaks the client stand-in's channel protocol. It serves the livestream ids it is given, answers
// a join with the channel state it holds, and broadcasts every operator line typed on its input.
package com.zendevia.server

import com.google.gson.Gson
import org.java_websocket.WebSocket
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class LivestreamServer(
    port: Int,
    private val livestreamIds: Set<String>,
    private val state: Map<String, Any?>,
    host: String = System.getProperty("livestream.host", "127.0.0.1"),
) : WebSocketServer(InetSocketAddress(host, port)) {
    private val gson = Gson()
    private val topics = ConcurrentHashMap<WebSocket, String>()
    private val usernames = ConcurrentHashMap<WebSocket, String>()
    private val guests = AtomicInteger()
    private val startedAt = System.currentTimeMillis()
    private val started = CountDownLatch(1)

    // Java-WebSocket's selector can set a socket back to read-only just as a worker queues a reply
    // for it, which would leave the reply unsent; a short timer asks again for what is still queued.
    private val flusher = Executors.newSingleThreadScheduledExecutor { Thread(it, "livestream-server-flush").apply { isDaemon = true } }

    /** Starts the server and waits until it listens. */
    fun startListening(): LivestreamServer {
        isReuseAddr = true
        start()
        started.await()
        return this
    }

    /** Sends an operator event to every joined socket. */
    fun broadcast(event: String, payload: Map<String, Any?>) {
        topics.forEach { (conn, topic) -> send(conn, frame(topic, event, payload, null)) }
    }

    override fun onStart() {
        flusher.scheduleWithFixedDelay({ connections.filter { it.hasBufferedData() }.forEach(::onWriteDemand) }, 20, 20, TimeUnit.MILLISECONDS)
        started.countDown()
    }

    override fun stop(timeout: Int, closeMessage: String) {
        flusher.shutdown()
        super.stop(timeout, closeMessage)
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) = Unit

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        topics.remove(conn)
        usernames.remove(conn)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        System.err.println("livestream server: $ex")
        started.countDown()
    }

    override fun onMessage(conn: WebSocket, text: String) {
        val frame = gson.fromJson(text, Map::class.java) ?: return
        val topic = frame["topic"] as? String ?: return
        val event = frame["event"] as? String ?: return
        val payload = frame["payload"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val reply = { ok: Boolean, response: Map<String, Any?> ->
            conn.send(frame(topic, "phx_reply", mapOf("status" to if (ok) "ok" else "error", "response" to response), frame["ref"]))
        }
        if (event == "phx_join") {
            val livestreamId = topic.substringAfter(':')
            if (topic.substringBefore(':') !in CHANNELS || livestreamId !in livestreamIds) {
                reply(false, mapOf("reason" to "livestream $livestreamId not found"))
                return
            }
            topics[conn] = topic
            val username = (payload["username"] as? String)?.takeIf { it.isNotBlank() }
                ?: usernames.getOrPut(conn) { "viewer${guests.incrementAndGet()}" }
            usernames[conn] = username
            reply(true, state + ("username" to username))
            return
        }
        if (topics[conn] != topic) {
            reply(false, mapOf("message" to "not joined to $topic"))
            return
        }
        when (event) {
            "message" -> {
                reply(true, emptyMap())
                val message = mapOf(
                    "id" to UUID.randomUUID().toString(),
                    "text" to payload["text"],
                    "message_id" to payload["message_id"],
                    "username" to usernames[conn],
                    "user_type" to "viewer",
                    "inserted_at" to Instant.now().toString(),
                    "elapsed_time" to (payload["elapsed_time"] ?: ((System.currentTimeMillis() - startedAt) / 1000.0)),
                )
                topics.filterValues { it == topic }.keys.forEach { send(it, frame(topic, "message", message, null)) }
            }
            "update_username" -> {
                val username = payload["username"] as? String
                if (username.isNullOrBlank()) {
                    reply(false, mapOf("message" to "username must not be blank"))
                } else {
                    usernames[conn] = username
                    reply(true, mapOf("message" to username))
                }
            }
            "interaction" -> {
                val interactions = state["interactions"] as? List<*> ?: emptyList<Any>()
                if (interactions.any { (it as? Map<*, *>)?.get("id") == payload["interaction_id"] }) {
                    reply(true, emptyMap())
                } else {
                    reply(false, mapOf("message" to "unknown interaction ${payload["interaction_id"]}"))
                }
            }
            else -> reply(false, mapOf("message" to "unsupported event $event"))
        }
    }

    /** A socket that is closing may still be listed until its onClose; it is skipped. */
    private fun send(conn: WebSocket, text: String) {
        try {
            conn.send(text)
        } catch (e: WebsocketNotConnectedException) {
            topics.remove(conn)
        }
    }

    private fun frame(topic: String, event: String, payload: Map<*, *>, ref: Any?): String =
        gson.toJson(mapOf("topic" to topic, "event" to event, "payload" to payload, "ref" to ref))

    private companion object {
        val CHANNELS = setOf("live_stream", "live_stream_light")
    }
}

/**
 * Arguments: port, state JSON file, livestream ids. Each line typed on the input,
 * {"event": ..., "payload": {...}}, is broadcast to every joined socket.
 */
fun main(args: Array<String>) {
    require(args.size >= 3) { "usage: PORT STATE_JSON LIVESTREAM_ID..." }
    val gson = Gson()
    @Suppress("UNCHECKED_CAST")
    val state = gson.fromJson(File(args[1]).readText(), Map::class.java) as Map<String, Any?>
    val server = LivestreamServer(args[0].toInt(), args.drop(2).toSet(), state).startListening()
    println("livestream server listening on ws://${server.address.hostString}:${server.port}/socket")
    generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
        val operatorEvent = runCatching { gson.fromJson(line, Map::class.java) }.getOrNull()
        val event = operatorEvent?.get("event") as? String
        if (event == null) {
            println("not an operator line: $line")
        } else {
            @Suppress("UNCHECKED_CAST")
            server.broadcast(event, operatorEvent["payload"] as? Map<String, Any?> ?: emptyMap())
            println("broadcast $event")
        }
    }
}
