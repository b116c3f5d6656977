/*
 * Unit tests that check DefaultLivestreamWebSocketController, UsernameDataSourceImpl,
 * LivestreamUsernameStorage, the deal pricing extension and two small text and hash helpers
 * against in-memory collaborators, with no socket involved. FakeClient plays the WebSocketClient:
 * it hands back one fixed connect result and records the last params it was given, so a test reads
 * client.params after a call to see what the controller would join with. Storage-backed tests
 * build their own KeyValueStorage, and the join test passes one storage to two controllers so that
 * a flag set between the connects carries over.
 */
package com.zendevia.channelconn

import com.zendevia.channelconn.LivestreamWebSocketConnectResult.Failure
import com.zendevia.channelconn.deal.DealHashCombiner
import com.zendevia.channelconn.deal.DiscountType
import com.zendevia.channelconn.deal.LivestreamProductDeal
import com.zendevia.channelconn.deal.applyDealToProduct
import com.zendevia.channelconn.internal.DefaultLivestreamWebSocketController
import com.zendevia.channelconn.internal.username.UsernameDataSourceImpl
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductUnit
import com.zendevia.network.websocket.WebSocketClient
import com.zendevia.network.websocket.WebSocketConnectResult
import com.zendevia.network.websocket.WebSocketDisconnectResult
import com.zendevia.network.websocket.WebSocketMessage
import com.zendevia.network.websocket.WebSocketSendMessageResult
import com.zendevia.storage.KeyValueStorage
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.net.UnknownHostException

class RulesTest {
    /**
     * Answers every connect with the given result, every send with an echo of its username, and
     * keeps the params it was given.
     */
    private class FakeClient(val result: WebSocketConnectResult) : WebSocketClient {
        /**
         * Null until the first connect or updatePayload; afterwards it holds whichever of the two
         * ran last, so it shows the params of the next join.
         */
        var params: Map<String, Any?>? = null
        override val messagesFlow = emptyFlow<WebSocketMessage>()
        /**
         * The params are recorded whatever the result is, so a test can inspect them even after a
         * failed connect.
         */
        override suspend fun connect(params: Map<String, Any?>) = result.also { this.params = params }
        /**
         * The reply carries status "ok" and maps "message" to the username of the sent payload, or
         * null when it has none, so a username change looks accepted and echoes the name.
         */
        override suspend fun sendMessage(message: WebSocketMessage) =
            WebSocketSendMessageResult.Success(WebSocketMessage("phx_reply", mapOf("message" to message.payload["username"]), "ok"))
        override fun disconnect() = WebSocketDisconnectResult.Success
        override fun updatePayload(params: Map<String, Any?>) {
            this.params = params
        }
    }

    /**
     * The default storage argument is created fresh on each call, so stored state carries over
     * between controllers only when a test passes the same storage.
     */
    private fun controller(client: WebSocketClient, storage: KeyValueStorage = KeyValueStorage()) =
        DefaultLivestreamWebSocketController("embed-1", LivestreamUsernameStorage(storage), client)

    /**
     * Wraps the payload, status and throwable in a ConnectionError and returns whatever the
     * controller's connect turns it into.
     */
    private fun connectError(payload: Map<String, Any?>, status: String?, throwable: Throwable?) = runBlocking {
        controller(FakeClient(WebSocketConnectResult.Failure.ConnectionError(WebSocketMessage("phx_reply", payload, status, throwable)))).connect()
    }

    @Test
    fun `connect results map onto the controller's results`() = runBlocking<Unit> {
        // A "reason" in the payload is expected to win even when a throwable is present.
        assertEquals(Failure.ConnectionRejected("closed"), connectError(mapOf("reason" to "closed"), "ERROR", Exception("e")))
        // With an "error" status and no reason, the throwable's message is expected to become the
        // rejection text, and with no throwable the text "Unknown Error".
        assertEquals(Failure.ConnectionRejected("e"), connectError(emptyMap(), "error", Exception("e")))
        assertEquals(Failure.ConnectionRejected("Unknown Error"), connectError(emptyMap(), "error", null))
        // With no status the throwable decides: an UnknownHostException is expected to give
        // NoConnectionError, and any other exception UnknownConnectionError.
        assertEquals(Failure.NoConnectionError, connectError(emptyMap(), null, UnknownHostException("h")))
        assertEquals(Failure.UnknownConnectionError, connectError(emptyMap(), null, Exception("e")))
        assertEquals(Failure.ConnectionTimeout, controller(FakeClient(WebSocketConnectResult.Failure.ConnectionTimeout)).connect())
        // AlreadyConnected from the client is expected to count as a successful connect.
        assertEquals(LivestreamWebSocketConnectResult.Success, controller(FakeClient(WebSocketConnectResult.AlreadyConnected)).connect())
    }

    @Test
    fun `the join sends the hydrated flags only for a customized username`() = runBlocking<Unit> {
        val client = FakeClient(WebSocketConnectResult.Success)
        val storage = KeyValueStorage()
        controller(client, storage).connect()
        // With nothing stored, the join is expected to carry only the uuid and a null username,
        // with no hydration flags.
        assertEquals(mapOf("uuid" to "embed-1", "username" to null), client.params)

        // Setting the customized flag in the shared storage is expected to make the next join add
        // isHydratedUsername true and usernameByUser false, with "" as the username although none
        // was stored.
        LivestreamUsernameStorage(storage).isMarkCustomizedUsername = true
        controller(client, storage).connect()
        assertEquals(
            mapOf("uuid" to "embed-1", "username" to "", "isHydratedUsername" to true, "usernameByUser" to false),
            client.params,
        )
    }

    @Test
    fun `a username update hands the new name to the next join`() = runBlocking<Unit> {
        val client = FakeClient(WebSocketConnectResult.Success)
        val storage = LivestreamUsernameStorage(KeyValueStorage()).apply { isMarkCustomizedUsername = true }
        val controller = DefaultLivestreamWebSocketController("embed-1", storage, client)
        // The controller fills both of the first two arguments; client.params only changes through
        // updatePayload or connect, so the assertion shows what the update passed on, with
        // usernameByUser now true.
        UsernameDataSourceImpl(controller, controller, storage).updateUsername("Alice")
        assertEquals(
            mapOf("uuid" to "embed-1", "username" to "Alice", "isHydratedUsername" to true, "usernameByUser" to true),
            client.params,
        )
    }

    @Test
    fun `a blank stored username reads as null`() {
        val storage = LivestreamUsernameStorage(KeyValueStorage())
        // A whitespace-only name is expected to read back as null, and so is an explicit null,
        // while a real name comes back unchanged.
        storage.username = "  "
        assertNull(storage.username)
        storage.username = "Alice"
        assertEquals("Alice", storage.username)
        storage.username = null
        assertNull(storage.username)
    }

    /**
     * Two units: 50 USD with no original price, and 5 USD with an original price of 10 USD.
     */
    private val mug = Product(listOf(ProductUnit(Money(50.0, CurrencyCode.USD)), ProductUnit(Money(5.0, CurrencyCode.USD), Money(10.0, CurrencyCode.USD))))

    private fun deal(amount: String, type: DiscountType) =
        LivestreamProductDeal(amount, "product-1", "mug", "SAVE", type, "deal-1")

    /**
     * Pairs each unit's current amount with its original amount, which is null when the unit has
     * none.
     */
    private fun Product.prices() = units.map { it.price.amount to it.originalPrice?.amount }

    @Test
    fun `a deal lowers the current price and keeps the regular one`() {
        // For a 20 percent deal, 50 is expected to become 40 with 50 kept as the original, and 5
        // to become 4 while the original of 10 stays.
        assertEquals(listOf(40.0 to 50.0, 4.0 to 10.0), mug.applyDealToProduct(deal("20", DiscountType.PERCENTAGE)).prices())
        // For a fixed deal of 8, 50 - 8 gives 42, while 5 - 8 would be negative and is expected to
        // stop at 0.0.
        assertEquals(listOf(42.0 to 50.0, 0.0 to 10.0), mug.applyDealToProduct(deal("8", DiscountType.FIXED_AMOUNT)).prices())
        // An amount that does not parse as a number is expected to leave the product equal to the
        // one it started from.
        assertEquals(mug, mug.applyDealToProduct(deal("free", DiscountType.FIXED_AMOUNT)))
    }

    @Test
    fun `channel text joiner and deal hash combiner`() {
        // The number is expected to be appended before the char, and a null Long is expected to be
        // written as "null".
        assertEquals("id:12;", ChannelTextJoiner.appendLongAndChar(StringBuilder("id:"), 12L, ';'))
        assertEquals("null,", ChannelTextJoiner.appendLongAndChar(StringBuilder(), null, ','))
        // For these inputs the combined hash is expected to be 3100.
        assertEquals(3100, DealHashCombiner.combineHash("a", 3, 31))
    }
}
