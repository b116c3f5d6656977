/*
 * Most tests follow one order: get the data source from a fresh scope, subscribe to its flows with
 * events(), connect, read the join reply's events with next(), then push server broadcasts and
 * read the event each one maps to. Broadcast payloads give every number as a Double, and the
 * assertions show how each source converts them, such as seconds into milliseconds and doubles
 * into whole numbers.
 */
package com.zendevia.channelconn

import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent.AnnouncementEvent
import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent.ResetEvent
import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.LivestreamChatSendResult
import com.zendevia.channelconn.chat.ReplayChatMessageSender
import com.zendevia.channelconn.giveaway.LivestreamGiveawayDataSource
import com.zendevia.channelconn.giveaway.LivestreamGiveawayHighlightEvent
import com.zendevia.channelconn.giveaway.LivestreamGiveawayInteractResult
import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.heart.LivestreamHeartEvent
import com.zendevia.channelconn.link.LivestreamLink
import com.zendevia.channelconn.link.LivestreamLinkDataSource
import com.zendevia.channelconn.link.LivestreamLinkHighlightEvent
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent.PinMessageEvent
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.poll.LivestreamPollHighlightEvent
import com.zendevia.channelconn.poll.LivestreamPollInteractResult
import com.zendevia.channelconn.poll.LivestreamPollTally
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductDisableEvent
import com.zendevia.channelconn.product.LivestreamProductHighlightEvent
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.question.LivestreamQuestionHighlightEvent
import com.zendevia.channelconn.question.LivestreamQuestionInteractResult
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerEvent
import com.zendevia.channelconn.transcription.LivestreamTranscriptionDataSource
import com.zendevia.channelconn.transcription.LivestreamTranscriptionEvent
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayDataSource
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayHighlightEvent
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.username.LivestreamUsernameUpdateResult
import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.channelconn.viewercount.LivestreamViewerCountEvent
import com.zendevia.common.livestream.LivestreamMessageModerator
import com.zendevia.common.livestream.LivestreamStreamer
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.common.player.LivestreamPlayerVersion
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.util.UUID

/**
 * One test a data source: what the join reply gives, what an operator broadcast gives, and what
 * the server answers to its sends.
 */
class DataSourcesTest : ServerFixture() {
    /**
     * Builds the entity_id and entity_type pair by which highlight, unhighlight, disable and
     * giveaway payloads name an entity; callers add extra keys with +.
     */
    private fun entity(id: String, type: String) = mapOf("entity_id" to id, "entity_type" to type)

    @Test
    fun status() = runBlocking<Unit> {
        val scope = scope()
        // The flow is subscribed before connect, and its first event comes from the join reply.
        val events = scope.get<LivestreamStatusDataSource>().statusEventFlow.events()
        scope.connect()
        // The join reply activates the stream with the provider token and uid 7 wrapped in a
        // multihost payload.
        assertEquals(LivestreamStatusEvent.Activated(MultihostLivestreamProviderPayload("provider-token", 7)), events.next())
        server.broadcast("pause_live_stream", emptyMap())
        // A pause broadcast with an empty payload yields Paused with a null argument.
        assertEquals(LivestreamStatusEvent.Paused(null), events.next())
        server.broadcast("complete_live_stream", mapOf("live_stream_detail" to mapOf("replay" to mapOf("url" to "r", "skips_to" to 12.0))))
        // complete_live_stream nests the replay under live_stream_detail; skips_to 12.0 arrives as
        // the whole number 12 next to the url.
        assertEquals(LivestreamStatusEvent.CompleteLivestream("r", 12), events.next())
    }

    @Test
    fun `viewer count`() = runBlocking<Unit> {
        val scope = scope()
        val viewers = scope.get<LivestreamViewerCountDataSource>()
        val enabled = viewers.viewerCountEnabledFlow.events()
        val events = viewers.viewerCountEventFlow.events()
        scope.connect()
        assertEquals(true, enabled.next())
        // The same join reply that enables the viewer count also resets it to 12.
        assertEquals(LivestreamViewerCountEvent.Reset(12), events.next())
        server.broadcast("join_batch", mapOf("viewers_count" to 20.0))
        // join_batch's viewers_count of 20.0 becomes an Update of 20, a different event kind from
        // the initial Reset.
        assertEquals(LivestreamViewerCountEvent.Update(20), events.next())
    }

    @Test
    fun username() = runBlocking<Unit> {
        val scope = scope()
        val username = scope.get<LivestreamUsernameDataSource>()
        val events = username.usernameEventFlow.events()
        scope.connect()
        // The first username event after connecting has isSame set to true.
        assertEquals(true, events.next().isSame)
        // A successful update echoes the new name back inside Success.
        assertEquals(LivestreamUsernameUpdateResult.Success("Alice"), username.updateUsername("Alice"))
        // A blank name is refused, and the server's message is passed through as UnknownError.
        assertEquals(
            LivestreamUsernameUpdateResult.Failure.UnknownError("username must not be blank"),
            username.updateUsername(" "),
        )
    }

    @Test
    fun chat() = runBlocking<Unit> {
        val scope = scope()
        val chat = scope.get<LivestreamChatDataSource>()
        val enabled = chat.chatEnabledFlow.events()
        val messages = chat.chatEventFlow.events()
        val moderation = chat.chatControlled.events()
        scope.connect()
        assertEquals(true, enabled.next())
        assertEquals(LivestreamChatSendResult.Success, chat.sendChatMessage(UUID.randomUUID(), "hello"))
        // After a successful send, the sent text comes back on chatEventFlow.
        assertEquals("hello", messages.next().text)
        server.broadcast("delete_message", mapOf("id" to "m-1", "elapsed_time" to 3.0))
        // delete_message maps id and elapsed_time onto ChatDeleteMessage, and the time stays 3.0
        // rather than being scaled.
        assertEquals(LivestreamMessageModerator.ChatDeleteMessage("m-1", 3.0), moderation.next())

        val controlled = LivestreamMessageModerator.ChatDeleteMessage("m-2", null)
        // After setChatControlled, a new subscription to chatControlled yields the item from the
        // supplied flow.
        chat.setChatControlled(flowOf(controlled))
        assertEquals(controlled, chat.chatControlled.events().next())
    }

    @Test
    fun `replay chat sender`() = runBlocking<Unit> {
        // The replay chat module supplies a ReplayChatMessageSender, which is fetched here only
        // after connecting.
        val scope = scope(replayChatChannelConnectorScopedModule())
        val messages = scope.get<LivestreamChatDataSource>().chatEventFlow.events()
        scope.connect()
        val sender = scope.get<ReplayChatMessageSender>()
        // The replay send takes a message time of 12.5 and a second number, 0.2.
        assertEquals(LivestreamChatSendResult.Success, sender.sendChatMessage(UUID.randomUUID(), "again", 12.5, 0.2))
        // The echoed message carries the 12.5 passed to the sender as its elapsedTime.
        assertEquals(12.5, messages.next().elapsedTime)
    }

    @Test
    fun `pinned messages`() = runBlocking<Unit> {
        val scope = scope()
        val events = scope.get<LivestreamPinMessageDataSource>().pinMessageEventFlow.events()
        scope.connect()
        // The join reply's pinned message comes wrapped in a ResetEvent, with author host and time
        // 0.
        assertEquals(
            com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent.ResetEvent(
                PinMessageEvent.Pinned("message-1", "Welcome!", "host", 0L),
            ),
            events.next(),
        )
        server.broadcast("pin_message", mapOf("elapsed_time" to 2.0, "payload" to mapOf("message_id" to "m-2", "text" to "Hi")))
        // elapsed_time 2.0 becomes 2000, and the author is null because the payload has no author
        // field.
        assertEquals(PinMessageEvent.Pinned("m-2", "Hi", null, 2000L), events.next())
        server.broadcast("unpin_message", mapOf("payload" to mapOf("message_id" to "m-2")))
        // An unpin needs only the message id; its second field is null.
        assertEquals(PinMessageEvent.Unpinned("m-2", null), events.next())
    }

    @Test
    fun hearts() = runBlocking<Unit> {
        val scope = scope()
        val hearts = scope.get<LivestreamHeartDataSource>()
        val enabled = hearts.heartCountEnabledFlow.events()
        val events = hearts.heartEventFlow.events()
        scope.connect()
        assertEquals(true, enabled.next())
        server.broadcast("heart_batch", mapOf("batch_count" to 3.0, "hearts_count" to 8.0))
        // batch_count 3.0 and hearts_count 8.0 become the whole numbers 3 and 8, in that order.
        assertEquals(LivestreamHeartEvent(3, 8), events.next())
    }

    @Test
    fun polls() = runBlocking<Unit> {
        val scope = scope()
        val polls = scope.get<LivestreamPollDataSource>()
        val initial = polls.initialPollsFlow.events()
        val created = polls.newPollFlow.events()
        val highlights = polls.pollHighlightEventFlow.events()
        scope.connect()
        // The join reply's single poll has the tally Red 3, Blue 1, and its total 4 is the sum of
        // those counts.
        assertEquals(LivestreamPollTally(mapOf("Red" to 3, "Blue" to 1), 4), initial.next().single().tally)
        // The first highlight event is a reset whose highlighted poll is poll-1.
        assertEquals("poll-1", (highlights.next() as LivestreamPollHighlightEvent.ResetEvent).highlightedPollEntity?.id)

        // create_interaction with interaction_type poll is delivered on newPollFlow; only the
        // prompt is checked.
        server.broadcast("create_interaction", mapOf("interaction" to mapOf(
            "id" to "poll-2", "interaction_type" to "poll", "prompt" to "Again?",
            "options" to listOf(mapOf("text" to "Yes")), "tally" to mapOf("total" to 0.0),
        )))
        assertEquals("Again?", created.next().prompt)
        // The elapsed time arrives in seconds and is kept in ms; "total" is the tally's total
        server.broadcast("highlight_entity", mapOf("elapsed_time" to 1.5, "payload" to entity("poll-1", "poll") +
            ("tally" to mapOf("Red" to 4.0, "total" to 4.0))))
        // 1500 appears twice, inside the PollEntity and on the Highlighted event, and the total
        // key is not kept among the options.
        val poll = LivestreamEntity.PollEntity("poll-1", LivestreamPollTally(mapOf("Red" to 4), 4), 1500)
        assertEquals(LivestreamPollHighlightEvent.SingleEvent.Highlighted(poll, 1500), highlights.next())

        assertEquals(LivestreamPollInteractResult.Success, polls.pollInteract("poll-1", "Red"))
        // Voting on an unknown poll id returns the server's message as UnknownError.
        assertEquals(LivestreamPollInteractResult.Failure.UnknownError("unknown interaction poll-9"), polls.pollInteract("poll-9", "Red"))
    }

    @Test
    fun `outside V2 a highlight of another entity clears the poll highlight`() = runBlocking<Unit> {
        // Runs the same scenario once per player version and disconnects at the end of each pass.
        for (version in LivestreamPlayerVersion.entries) {
            val scope = scope(channelConnectorScopedModule(version))
            val highlights = scope.get<LivestreamPollDataSource>().pollHighlightEventFlow.events()
            scope.connect()
            // Discards the reset event from the join reply.
            highlights.next()
            server.broadcast("highlight_entity", mapOf("payload" to entity("link-1", "link")))
            server.broadcast("unhighlight_entity", mapOf("payload" to entity("poll-1", "poll")))
            // An unhighlight carries the poll entity with a null tally.
            val unhighlighted = LivestreamPollHighlightEvent.SingleEvent.UnHighlighted(LivestreamEntity.PollEntity("poll-1", null))
            // Under V1 the link highlight also emits ResetEvent(null), clearing the poll
            // highlight; under V2 no event is emitted for it, so the next event is the
            // unhighlight.
            if (version == LivestreamPlayerVersion.V1) {
                assertEquals(LivestreamPollHighlightEvent.ResetEvent(null), highlights.next())
            }
            assertEquals(unhighlighted, highlights.next())
            disconnect()
        }
    }

    @Test
    fun links() = runBlocking<Unit> {
        val scope = scope()
        val links = scope.get<LivestreamLinkDataSource>()
        val initial = links.initialLinksFlow.events()
        val created = links.newLinkFlow.events()
        val highlights = links.linkHighlightEventFlow.events()
        scope.connect()
        // The join reply's single link has both a prompt and a url.
        assertEquals(listOf(LivestreamLink("link-1", "Visit the shop", "https://shop.example.com")), initial.next())
        server.broadcast("create_interaction", mapOf("interaction" to mapOf("id" to "link-2", "interaction_type" to "link", "prompt" to "Docs")))
        // A link created without a url field gets a null url.
        assertEquals(LivestreamLink("link-2", "Docs", null), created.next())
        server.broadcast("highlight_entity", mapOf("payload" to entity("link-1", "link")))
        assertEquals(LivestreamLinkHighlightEvent.SingleEvent.Highlighted(LivestreamEntity.LinkEntity("link-1")), highlights.next())
        // An entities list instead of a single entity gives a MultiEvent that lists them in
        // payload order.
        server.broadcast("unhighlight_entity", mapOf("payload" to mapOf("entities" to listOf(entity("link-1", "link"), entity("link-2", "link")))))
        assertEquals(
            LivestreamLinkHighlightEvent.MultiEvent.UnHighlighted(listOf(LivestreamEntity.LinkEntity("link-1"), LivestreamEntity.LinkEntity("link-2"))),
            highlights.next(),
        )
    }

    @Test
    fun questions() = runBlocking<Unit> {
        val scope = scope()
        val questions = scope.get<LivestreamQuestionDataSource>()
        val initial = questions.initialQuestionsFlow.events()
        val highlights = questions.questionHighlightEventFlow.events()
        scope.connect()
        assertEquals("question-1", initial.next().single().id)
        // Reads the question highlight reset from the join reply before the broadcast.
        highlights.next()
        server.broadcast("highlight_entity", mapOf("payload" to entity("question-1", "question")))
        assertEquals(
            LivestreamQuestionHighlightEvent.SingleEvent.Highlighted(LivestreamEntity.QuestionEntity("question-1")),
            highlights.next(),
        )
        // questionInteract takes the question id followed by two strings, here blue and an email
        // address.
        assertEquals(LivestreamQuestionInteractResult.Success, questions.questionInteract("question-1", "blue", "a@b.c"))
    }

    @Test
    fun giveaways() = runBlocking<Unit> {
        val scope = scope()
        val giveaways = scope.get<LivestreamGiveawayDataSource>()
        val initial = giveaways.initialGiveawaysFlow.events()
        val highlights = giveaways.giveawayHighlightEventFlow.events()
        scope.connect()
        // The join reply's single giveaway has a winnersCount of 2.
        assertEquals(2, initial.next().single().winnersCount)
        // The reply's open_entry_giveaway is appended to the highlighted entities
        val giveaway = LivestreamEntity.GiveawayEntity("giveaway-1", null)
        assertEquals(LivestreamGiveawayHighlightEvent.ResetEvent(giveaway), highlights.next())
        server.broadcast("giveaway_collection", mapOf("payload" to entity("giveaway-1", "giveaway") + ("winners" to listOf("Alice"))))
        // giveaway_collection with a winners list gives Launched for the same entity with those
        // winners filled in.
        assertEquals(LivestreamGiveawayHighlightEvent.SingleEvent.Launched(giveaway.copy(winners = listOf("Alice"))), highlights.next())
        // giveawayInteract takes the giveaway id followed by an email address and a name.
        assertEquals(LivestreamGiveawayInteractResult.Success, giveaways.giveawayInteract("giveaway-1", "a@b.c", "Alice"))
    }

    @Test
    fun `trivia giveaways`() = runBlocking<Unit> {
        val scope = scope()
        val trivia = scope.get<LivestreamTriviaGiveawayDataSource>()
        val initial = trivia.initialTriviaGiveawaysFlow.events()
        val highlights = trivia.triviaGiveawayHighlightEventFlow.events()
        scope.connect()
        // The single trivia giveaway has one question whose two options are marked correct, then
        // incorrect.
        assertEquals(listOf(true, false), initial.next().single().questions.single().options.map { it.isCorrect })
        server.broadcast("highlight_entity", mapOf("payload" to entity("trivia-question-1", "trivia_giveaway_questions")))
        // For trivia, highlight_entity on trivia_giveaway_questions is reported as Launched, not
        // Highlighted.
        assertEquals(
            LivestreamTriviaGiveawayHighlightEvent.SingleEvent.Launched(LivestreamEntity.TriviaGiveawayQuestionEntity("trivia-question-1")),
            highlights.next(),
        )
    }

    @Test
    fun transcription() = runBlocking<Unit> {
        val scope = scope()
        val transcription = scope.get<LivestreamTranscriptionDataSource>()
        val enabled = transcription.transcriptionEnableFlow.events()
        val events = transcription.transcriptionEventFlow.events()
        scope.connect()
        assertEquals(true, enabled.next())
        server.broadcast("subtitles", mapOf("text" to "hi", "duration" to 2_000_000_000.0, "start_pts_ms" to 3400.0))
        // duration 2,000,000,000 becomes 2000, which is a division by one million, while
        // start_pts_ms 3400.0 stays 3400.
        assertEquals(LivestreamTranscriptionEvent("hi", 2000, 3400), events.next())
    }

    @Test
    fun products() = runBlocking<Unit> {
        val scope = scope()
        val products = scope.get<LivestreamProductDataSource>()
        val lists = products.productsFlow.events()
        val highlights = products.productHighlightEventFlow.events()
        val disables = products.productDisableEventFlow.events()
        scope.connect()
        // The reply's 20 percent deal applies to its product
        val unit = lists.next().single().productUnits.single()
        // The original price 50.0 less 20 percent gives the unit price 40.0.
        assertEquals(40.0 to 50.0, unit.unitPrice to unit.unitOriginalPrice)
        // The join reply highlights no product, so the reset carries an empty list.
        assertEquals(LivestreamProductHighlightEvent.ResetEvent(emptyList()), highlights.next())
        // product-2 starts out disabled in the join reply.
        assertEquals(
            LivestreamProductDisableEvent.ResetEvent(listOf(LivestreamEntity.ProductEntity("product-2"))),
            disables.next(),
        )
        // An entity of an unknown type is dropped from the list
        val entities = listOf(entity("product-1", "product"), entity("x", "sticker"), entity("product-2", "product"))
        // Of the three entities only product-1 and product-2 remain, in their payload order.
        server.broadcast("highlight_entity", mapOf("payload" to mapOf("entities" to entities)))
        assertEquals(
            LivestreamProductHighlightEvent.MultiEvent.Highlighted(listOf("product-1", "product-2").map { LivestreamEntity.ProductEntity(it) }),
            highlights.next(),
        )
        server.broadcast("disable_entity", mapOf("payload" to entity("product-1", "product")))
        // disable_entity with a single entity gives a SingleEvent.
        assertEquals(
            LivestreamProductDisableEvent.SingleEvent.Disabled(LivestreamEntity.ProductEntity("product-1")),
            disables.next(),
        )
    }

    @Test
    fun streamers() = runBlocking<Unit> {
        val scope = scope()
        val events = scope.get<LivestreamStreamerDataSource>().streamerEventFlow.events()
        scope.connect()
        // The join reply's streamer set holds the host with uid 7.
        assertEquals(LivestreamStreamerEvent.ResetEvent(setOf(LivestreamStreamer(7, "host"))), events.next())
        server.broadcast("streamer_join", mapOf("streamer" to mapOf("uid" to 9.0, "username" to "guest")))
        // streamer_join's uid 9.0 becomes the whole number 9.
        assertEquals(LivestreamStreamerEvent.StreamerEvent.Join(LivestreamStreamer(9, "guest")), events.next())
    }

    @Test
    fun announcements() = runBlocking<Unit> {
        val scope = scope()
        val events = scope.get<LivestreamAnnouncementDataSource>().announcementEventFlow.events()
        scope.connect()
        // The join reply's announcement arrives wrapped in a ResetEvent.
        assertEquals(ResetEvent(AnnouncementEvent.Pin("Free shipping tonight")), events.next())
        server.broadcast("update_announcement", mapOf("announcement" to "Last call"))
        assertEquals(AnnouncementEvent.Pin("Last call"), events.next())
        server.broadcast("update_announcement", emptyMap())
        // update_announcement with text pins it, and without the announcement key it gives Unpin.
        assertEquals(AnnouncementEvent.Unpin, events.next())
    }
}
