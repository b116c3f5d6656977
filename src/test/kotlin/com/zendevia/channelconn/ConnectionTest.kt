/*
 * Checks the socket connection life cycle through scopes built by ServerFixture: repeated connect
 * and disconnect, a rejected livestream, a chat send with no connection, and the light module's
 * parameterised scope. Results are compared as values, so a failure's reason text must match
 * exactly.
 */
package com.zendevia.channelconn

import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.LivestreamChatSendResult
import com.zendevia.channelconn.internal.DefaultLivestreamWebSocketController
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.di.common.ParametersHolder
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.UUID

class ConnectionTest : ServerFixture() {

    @Test
    fun `connect joins the channel and disconnect closes it once`() = runBlocking<Unit> {
        val scope = scope()
        assertEquals(LivestreamWebSocketConnectResult.Success, scope.connect())
        // A second connect on an already connected scope still reports Success.
        assertEquals(LivestreamWebSocketConnectResult.Success, scope.connect())
        val controller = scope.get<LivestreamWebSocketController>()
        assertEquals(LivestreamWebSocketDisconnectResult.Success, controller.disconnect())
        // Only the first disconnect succeeds; the second finds no connection left.
        assertEquals(LivestreamWebSocketDisconnectResult.Failure.NoConnection, controller.disconnect())
    }

    @Test
    fun `a livestream the server does not serve is rejected with its reason`() = runBlocking<Unit> {
        // The test server does not serve livestream id 7, so the rejection carries the server's
        // reason text.
        assertEquals(
            LivestreamWebSocketConnectResult.Failure.ConnectionRejected("livestream 7 not found"),
            scope(livestreamId = "7").connect(),
        )
    }

    @Test
    fun `sending before connect gives NoConnection`() = runBlocking<Unit> {
        val chat = scope().get<LivestreamChatDataSource>()
        // The scope is never connected, so the send must fail with NoConnection.
        assertEquals(LivestreamChatSendResult.Failure.NoConnection, chat.sendChatMessage(UUID.randomUUID(), "hi"))
    }

    @Test
    fun `the light module joins the light channel once per feed element id`() = runBlocking<Unit> {
        val scope = scope(lightChannelConnectorScopedModule)
        // The light module needs a feedElementId parameter; here it is the served LIVESTREAM_ID.
        val params = ParametersHolder(mapOf("feedElementId" to LIVESTREAM_ID))
        val status = scope.get<LivestreamStatusDataSource>(params).statusEventFlow.events()
        assertEquals(LivestreamWebSocketConnectResult.Success, scope.connect(params))
        assertTrue(status.next() is LivestreamStatusEvent.Activated)

        val controller = scope.get<DefaultLivestreamWebSocketController>(params)
        // The same feedElementId gives back the same controller, while id 8 gives a different one.
        assertSame(controller, scope.get<DefaultLivestreamWebSocketController>(params))
        assertNotSame(controller, scope.get<DefaultLivestreamWebSocketController>(ParametersHolder(mapOf("feedElementId" to "8"))))
        // Asking for a data source without parameters fails with IllegalStateException.
        assertThrows<IllegalStateException> { scope.get<LivestreamStatusDataSource>() }
    }
}
