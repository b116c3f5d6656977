/*
 * Base class for tests that run against a LivestreamServer in the same process. It reads
 * example/state.json from the working directory, adds an open entry giveaway, and listens on port
 * 0 so that the OS picks a free port. scope() puts a module of fixed values ahead of
 * channelConnectionServiceModule and the module under test; the container takes each key from the
 * first module that defines it. A single test instance serves the whole class, so one server and
 * one collector scope serve every test. Controllers are disconnected after each test, and the
 * collectors and server stop once all tests have run.
 */
package com.zendevia.channelconn

import com.google.gson.Gson
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiContainer
import com.zendevia.di.module.DiModule
import com.zendevia.server.LivestreamServer
import com.zendevia.storage.KeyValueStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.TestInstance
import java.io.File

/**
 * Runs the server stand-in in-process on a free port with the example's state (plus an open entry
 * giveaway), and builds scopes from Di.kt's modules the way a caller does.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class ServerFixture {
    @Suppress("UNCHECKED_CAST")
    private val state = Gson().fromJson(File("example/state.json").readText(), Map::class.java) as Map<String, Any?>
    /**
     * Map plus replaces any open_entry_giveaway that is already in the example state.
     */
    val server = LivestreamServer(0, setOf(LIVESTREAM_ID), state + ("open_entry_giveaway" to "giveaway-1")).startListening()
    /**
     * Shared by every events() collector and cancelled only in stop(), so collectors can outlive
     * the test that started them.
     */
    private val collectors = CoroutineScope(Dispatchers.Default)
    private val controllers = mutableListOf<LivestreamWebSocketController>()

    fun scope(module: DiModule = channelConnectorScopedModule(), livestreamId: String = LIVESTREAM_ID): DiContainer {
        val values = module {
            singleProvide(String::class.java, "feedElementId") { livestreamId }
            singleProvide(String::class.java, "embedInstanceId") { "embed-1" }
            // Built from the port the server actually bound to, since port 0 was requested.
            singleProvide(String::class.java, "WEB_SOCKET_BASE_URL_QUALIFIER") { "ws://127.0.0.1:${server.port}/socket" }
            singleProvide(String::class.java, "DEVICE_ID_QUALIFIER") { "device-1" }
            singleProvide(Boolean::class.javaObjectType, "isInCompactStoryBlockQualifier") { false }
            // The values module is new on each scope() call, so each scope gets its own storage
            // and stored usernames don't carry over between scopes.
            singleProvide(KeyValueStorage::class.java, "") { KeyValueStorage() }
            singleProvide(Gson::class.java, "") { Gson() }
        }
        return DiContainer(values, channelConnectionServiceModule, module)
    }

    /**
     * Asks with the empty qualifier; the reified T lets the caller name only the type.
     */
    inline fun <reified T> DiContainer.get(params: ParametersHolder = ParametersHolder()): T =
        provide(createKey("", T::class.java), params)

    /**
     * Every controller resolved here is remembered, even when its connect fails, so disconnect()
     * after the test still reaches it.
     */
    suspend fun DiContainer.connect(params: ParametersHolder = ParametersHolder()): LivestreamWebSocketConnectResult =
        get<LivestreamWebSocketController>(params).also { controllers += it }.connect()

    /** Collects the flow from now on; the collector is subscribed when this returns. */
    fun <T> Flow<T>.events(): Channel<T> {
        val channel = Channel<T>(Channel.UNLIMITED)
        // UNDISPATCHED runs the coroutine on the caller's thread until it first suspends, inside
        // collect, which is what makes the subscriber ready on return; the unlimited channel means
        // that send never suspends the collector.
        collectors.launch(start = CoroutineStart.UNDISPATCHED) { collect { channel.send(it) } }
        return channel
    }

    /**
     * Throws a TimeoutCancellationException, failing the test, when nothing arrives within 5
     * seconds.
     */
    suspend fun <T> Channel<T>.next(): T = withTimeout(5_000) { receive() }

    @AfterEach
    fun disconnect() {
        controllers.forEach { it.disconnect() }
        controllers.clear()
    }

    @AfterAll
    fun stop() {
        // The collectors are cancelled before the server stops, so none is left waiting on a
        // server that has closed.
        collectors.cancel()
        server.stop()
    }

    companion object {
        const val LIVESTREAM_ID = "42"
    }
}
