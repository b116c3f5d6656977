/*
 * A command-line client that builds a dependency container from its arguments and gets every
 * livestream data source from it. It prints each event of each flow, then connects the main socket
 * controller. After that it reads commands from standard input and runs them until "quit" or end
 * of input. The replay container is built the first time it is needed and then reused. Each
 * "light" command gets a new container of its own. The `values` module is shared by every
 * container.
 */
package com.zendevia.example

import com.google.gson.Gson
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.channelconn.channelConnectionServiceModule
import com.zendevia.channelconn.channelConnectorScopedModule
import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.ReplayChatMessageSender
import com.zendevia.channelconn.giveaway.LivestreamGiveawayDataSource
import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.lightChannelConnectorScopedModule
import com.zendevia.channelconn.link.LivestreamLinkDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.replayChatChannelConnectorScopedModule
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.transcription.LivestreamTranscriptionDataSource
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayDataSource
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiContainer
import com.zendevia.storage.KeyValueStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.UUID
import kotlin.system.exitProcess

/**
 * A caller of the library: arguments BASE_URL LIVESTREAM_ID EMBED_INSTANCE_ID DEVICE_ID [V1|V2].
 * Prints every event of every data source and runs the commands typed on its input.
 */
fun main(args: Array<String>) {
    // runBlocking returns only after run has left its command loop.
    runBlocking { run(args) }
    // The sockets of the replay and light scopes keep their threads alive
    exitProcess(0)
}

private suspend fun run(args: Array<String>) {
    // Fewer than four arguments throws IllegalArgumentException with the usage text. The fifth
    // argument is optional.
    require(args.size >= 4) { "usage: BASE_URL LIVESTREAM_ID EMBED_INSTANCE_ID DEVICE_ID [V1|V2]" }
    // The first four arguments are bound in the usage order: base URL, livestream id, embed
    // instance id, device id. Each binding is keyed by type and qualifier string.
    val values = module {
        singleProvide(String::class.java, "WEB_SOCKET_BASE_URL_QUALIFIER") { args[0] }
        singleProvide(String::class.java, "feedElementId") { args[1] }
        singleProvide(String::class.java, "embedInstanceId") { args[2] }
        singleProvide(String::class.java, "DEVICE_ID_QUALIFIER") { args[3] }
        // javaObjectType keys this binding by the boxed java.lang.Boolean class, not the primitive
        // boolean class.
        singleProvide(Boolean::class.javaObjectType, "isInCompactStoryBlockQualifier") { false }
        singleProvide(KeyValueStorage::class.java, "") { KeyValueStorage() }
        singleProvide(Gson::class.java, "") { Gson() }
    }
    // valueOf is case-sensitive and throws IllegalArgumentException for anything but an exact enum
    // name, so "v2" fails. A missing fifth argument becomes "V1".
    val version = LivestreamPlayerVersion.valueOf(args.getOrElse(4) { "V1" })
    val scope = DiContainer(values, channelConnectionServiceModule, channelConnectorScopedModule(version))
    // This scope is never cancelled; its collectors run until exitProcess.
    val events = CoroutineScope(Dispatchers.Default)
    fun <T> show(name: String, flow: Flow<T>) {
        // UNDISPATCHED runs each collector on the calling thread up to its first suspension, so
        // collection has begun before show returns and before connect() is called below.
        events.launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { println("$name: $it") } }
    }
    // Every lookup uses an empty qualifier; it defaults to the main container with no parameters.
    fun <T> get(clazz: Class<T>, container: DiContainer = scope, params: ParametersHolder = ParametersHolder()) =
        container.provide(createKey("", clazz), params)

    // All data sources come from the same container, and every flow is shown before the controller
    // connects.
    val status = get(LivestreamStatusDataSource::class.java)
    show("status", status.statusEventFlow)
    val viewers = get(LivestreamViewerCountDataSource::class.java)
    show("viewers enabled", viewers.viewerCountEnabledFlow)
    show("viewers", viewers.viewerCountEventFlow)
    val username = get(LivestreamUsernameDataSource::class.java)
    show("username", username.usernameEventFlow)
    val chat = get(LivestreamChatDataSource::class.java)
    show("chat", chat.chatEventFlow)
    show("chat moderation", chat.chatControlled)
    show("chat enabled", chat.chatEnabledFlow)
    show("pinned", get(LivestreamPinMessageDataSource::class.java).pinMessageEventFlow)
    val hearts = get(LivestreamHeartDataSource::class.java)
    show("hearts", hearts.heartEventFlow)
    show("hearts enabled", hearts.heartCountEnabledFlow)
    val polls = get(LivestreamPollDataSource::class.java)
    show("initial polls", polls.initialPollsFlow)
    show("new poll", polls.newPollFlow)
    show("poll highlight", polls.pollHighlightEventFlow)
    val links = get(LivestreamLinkDataSource::class.java)
    show("initial links", links.initialLinksFlow)
    show("new link", links.newLinkFlow)
    show("link highlight", links.linkHighlightEventFlow)
    val questions = get(LivestreamQuestionDataSource::class.java)
    show("initial questions", questions.initialQuestionsFlow)
    show("new question", questions.newQuestionFlow)
    show("question highlight", questions.questionHighlightEventFlow)
    val giveaways = get(LivestreamGiveawayDataSource::class.java)
    show("initial giveaways", giveaways.initialGiveawaysFlow)
    show("new giveaway", giveaways.newGiveawayFlow)
    show("giveaway highlight", giveaways.giveawayHighlightEventFlow)
    val trivia = get(LivestreamTriviaGiveawayDataSource::class.java)
    show("initial trivia giveaways", trivia.initialTriviaGiveawaysFlow)
    show("new trivia giveaway", trivia.newTriviaGiveawayFlow)
    show("trivia giveaway highlight", trivia.triviaGiveawayHighlightEventFlow)
    val transcription = get(LivestreamTranscriptionDataSource::class.java)
    show("transcription enabled", transcription.transcriptionEnableFlow)
    show("transcription", transcription.transcriptionEventFlow)
    val products = get(LivestreamProductDataSource::class.java)
    show("products", products.productsFlow)
    show("product highlight", products.productHighlightEventFlow)
    show("product disable", products.productDisableEventFlow)
    show("streamers", get(LivestreamStreamerDataSource::class.java).streamerEventFlow)
    show("announcement", get(LivestreamAnnouncementDataSource::class.java).announcementEventFlow)

    val controller = get(LivestreamWebSocketController::class.java)
    println("connect: ${controller.connect()}")

    // The lazy container is built on the first "replay" command only; later replay commands reuse
    // it and call connect again.
    val replayScope by lazy { DiContainer(values, channelConnectionServiceModule, replayChatChannelConnectorScopedModule()) }
    val lightModule = lightChannelConnectorScopedModule
    while (true) {
        // A null from readLine at end of input ends the loop like quit, but the controller is not
        // disconnected.
        val line = readLine()?.trim() ?: break
        // Splitting on single spaces means two spaces in a row give an empty word. A command with
        // too few words throws IndexOutOfBoundsException out of run. For example, "poll 42" has no
        // words[2].
        val words = line.split(" ")
        // Example: "chat hello world" sends "hello world", because substringAfter returns the
        // whole line when there is no space, so a bare "chat" sends "chat". By contrast, "name"
        // with no space sends "" through the default argument. "question 7 yes" passes null as the
        // optional email.
        val result: Any? = when (words[0]) {
            "chat" -> chat.sendChatMessage(UUID.randomUUID(), line.substringAfter(" "))
            "name" -> username.updateUsername(line.substringAfter(" ", ""))
            "poll" -> polls.pollInteract(words[1], words[2])
            "question" -> questions.questionInteract(words[1], words[2], words.getOrNull(3))
            "giveaway" -> giveaways.giveawayInteract(words[1], words[2], words[3])
            "replay" -> {
                // Only words[1] is the text, so "replay hi 12.5" sends "hi" at 12.5 seconds. A
                // non-numeric second word throws NumberFormatException.
                println("replay connect: ${get(LivestreamWebSocketController::class.java, replayScope).connect()}")
                get(ReplayChatMessageSender::class.java, replayScope)
                    .sendChatMessage(UUID.randomUUID(), words[1], words[2].toDouble(), null)
            }
            "light" -> {
                // Each light command builds a new container, so each feed element id gets its own
                // controller. The id comes from the parameters, not from `values`.
                val light = DiContainer(values, channelConnectionServiceModule, lightModule)
                val params = ParametersHolder(mapOf("feedElementId" to words[1]))
                // The status flow is shown before connect, in the same order as for the main
                // container.
                show("light status ${words[1]}", get(LivestreamStatusDataSource::class.java, light, params).statusEventFlow)
                get(LivestreamWebSocketController::class.java, light, params).connect()
            }
            "quit" -> {
                // Only the main controller is disconnected; replay and light connections are left
                // to exitProcess.
                println("disconnect: ${controller.disconnect()}")
                break
            }
            else -> "commands: chat TEXT | name USERNAME | poll ID OPTION | question ID ANSWER [EMAIL] | " +
                "giveaway ID EMAIL NAME | replay TEXT ELAPSED_SECONDS | light FEED_ELEMENT_ID | quit"
        }
        // For an unknown command the printed result is the help text.
        println("$line -> $result")
    }
}
