/*
 * Builds the dependency-injection modules that connect livestream features to one websocket
 * channel. Each scoped module builds a DefaultLivestreamWebSocketController from injected ids, a
 * base URL and a device id. It then registers that same controller as MessageObservable,
 * MessageSender and LivestreamWebSocketController, so every data source in the module reads from
 * and writes to one socket. The light module uses factory bindings and a per-module map instead,
 * giving each feed element id its own controller on the light channel.
 * channelConnectionServiceModule supplies the username storage that the controllers and username
 * sources request.
 */
package com.zendevia.channelconn

import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.ReplayChatMessageSender
import com.zendevia.channelconn.giveaway.LivestreamGiveawayDataSource
import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.internal.DefaultLivestreamWebSocketController
import com.zendevia.channelconn.internal.MessageObservable
import com.zendevia.channelconn.internal.MessageSender
import com.zendevia.channelconn.internal.announcement.AnnouncementChannelDataSource
import com.zendevia.channelconn.internal.chat.ChatDataSourceImpl
import com.zendevia.channelconn.internal.chat.LivestreamReplayChatSender
import com.zendevia.channelconn.internal.entity.LivestreamEntityHandler
import com.zendevia.channelconn.internal.giveaway.GiveawayDataSourceImpl
import com.zendevia.channelconn.internal.heart.HeartDataSourceImpl
import com.zendevia.channelconn.internal.link.DefaultLinkDataSource
import com.zendevia.channelconn.internal.pinmessage.PinMessageChannelDataSource
import com.zendevia.channelconn.internal.poll.LivestreamPollDataSourceImpl
import com.zendevia.channelconn.internal.product.ProductDataSource
import com.zendevia.channelconn.internal.question.QuestionDataSource
import com.zendevia.channelconn.internal.status.StatusDataSource
import com.zendevia.channelconn.internal.streamer.StreamerChannelDataSource
import com.zendevia.channelconn.internal.transcription.TranscriptionDataSourceImpl
import com.zendevia.channelconn.internal.triviagiveaway.TriviaGiveawayDataSourceImpl
import com.zendevia.channelconn.internal.username.UsernameDataSourceImpl
import com.zendevia.channelconn.internal.viewcount.ViewerCountDataSourceImpl
import com.zendevia.channelconn.link.LivestreamLinkDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.transcription.LivestreamTranscriptionDataSource
import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayDataSource
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.google.gson.Gson
import com.zendevia.network.websocket.WebSocketClientFactory
import com.zendevia.network.websocket.WebSocketConfig
import com.zendevia.storage.KeyValueStorage

/**
 * Prefix of the full channel name; the light variant below selects a different channel for the
 * same livestream id.
 */
private const val LIVE_STREAM = "live_stream"
private const val LIVE_STREAM_LIGHT = "live_stream_light"

/**
 * Joins the prefix and id with a colon: id "abc" gives "live_stream:abc", or
 * "live_stream_light:abc" when isLightVersion is true. The full and replay modules always pass
 * false, and the light module always passes true.
 */
private fun createChannelName(livestreamId: String, isLightVersion: Boolean) =
    if (!isLightVersion) {
        "$LIVE_STREAM:$livestreamId"
    } else {
        "$LIVE_STREAM_LIGHT:$livestreamId"
    }

/**
 * Always appends "?guest_id=" and the guest id to baseUrl. The guest id is inserted exactly as
 * given.
 */
private fun createWebSocketUrl(
    baseUrl: String,
    guestId: String
): String {
    return "$baseUrl?guest_id=$guestId"
}

/**
 * Holds the only username storage binding in this file, built from the KeyValueStorage bound under
 * the empty qualifier. All three scoped modules resolve LivestreamUsernameStorage under the same
 * empty qualifier, so some module must provide it whenever they are used.
 */
val channelConnectionServiceModule: DiModule = module {
    singleProvide(LivestreamUsernameStorage::class.java, "") {
        LivestreamUsernameStorage(storage = provide(createKey("", KeyValueStorage::class.java), ParametersHolder()))
    }
}

/**
 * Creates a scoped module for channel connector with the given player version.
 * The version is passed to the poll, question and product data sources.
 */
fun channelConnectorScopedModule(version: LivestreamPlayerVersion = LivestreamPlayerVersion.V1): DiModule = module {
    // Single controller for the module; the three interface bindings below alias it rather than
    // building their own. Each of the four values resolved next must be bound under exactly these
    // qualifier strings, or resolution fails when the controller is first requested.
    singleProvide(DefaultLivestreamWebSocketController::class.java, "") {
        val feedElementId: String = provide(createKey("feedElementId", String::class.java), ParametersHolder())
        val embedInstanceId: String = provide(createKey("embedInstanceId", String::class.java), ParametersHolder())
        val baseUrl: String = provide(createKey("WEB_SOCKET_BASE_URL_QUALIFIER", String::class.java), ParametersHolder())
        val deviceId: String = provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder())
        // The full socket URL, passed as baseUrl below: "<base>?guest_id=d1" for deviceId "d1".
        val webSocketUrl = createWebSocketUrl(baseUrl, deviceId)
        // Always the full channel, never the light one, so the name is
        // "live_stream:<feedElementId>".
        val channelName = createChannelName(feedElementId, false)
        // The key uses the boxed Boolean class because Boolean::class.java is the primitive type,
        // and the key has to match how the flag was registered.
        val isInCompactStoryBlock: Boolean =
            provide(createKey("isInCompactStoryBlockQualifier", Boolean::class.javaObjectType), ParametersHolder())
        // The compact story block gets a separate key, so embed id "e1" becomes "e1_compact" there
        // and stays "e1" elsewhere.
        val encryptionKey = if (isInCompactStoryBlock) "${embedInstanceId}_compact" else embedInstanceId

        // The encryption key is derived from the embed instance id, not the feed element id, while
        // the channel name comes from the feed element id.
        WebSocketConfig(
            encryptionKey = encryptionKey,
            baseUrl = webSocketUrl,
            useDelayPing = false,
        ).let { config ->
            val channelConnClient = WebSocketClientFactory.create(config, channelName)
            // Gets the embed instance id again alongside the username storage and the client
            // created for this channel.
            DefaultLivestreamWebSocketController(
                embedInstanceId = embedInstanceId,
                usernameStorage = provide(createKey("", LivestreamUsernameStorage::class.java), ParametersHolder()),
                webSocketClient = channelConnClient,
            )
        }
    }

    // Returns the already-built controller, so whatever observes messages is the same object that
    // sends them; resolving it here also creates the socket client if it does not exist yet.
    singleProvide(MessageObservable::class.java, "") {
        provide(createKey("", DefaultLivestreamWebSocketController::class.java), ParametersHolder())
    }

    // Same controller again, so outgoing messages use the socket that the observers listen on.
    singleProvide(MessageSender::class.java, "") {
        provide(createKey("", DefaultLivestreamWebSocketController::class.java), ParametersHolder())
    }

    // Public-facing handle to the same controller instance.
    singleProvide(LivestreamWebSocketController::class.java, "") {
        provide(createKey("", DefaultLivestreamWebSocketController::class.java), ParametersHolder())
    }

    // Status needs only incoming messages, so it gets the observable without a sender.
    singleProvide(LivestreamStatusDataSource::class.java, "") {
        StatusDataSource(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder())
        )
    }
    // Viewer count is also read-only and reads the shared observable.
    singleProvide(LivestreamViewerCountDataSource::class.java, "") {
        ViewerCountDataSourceImpl(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder())
        )
    }
    // Username handling is the only source here that takes observable, sender and the persisted
    // username storage together.
    singleProvide(LivestreamUsernameDataSource::class.java, "") {
        UsernameDataSourceImpl(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            messageSender = provide(createKey("", MessageSender::class.java), ParametersHolder()),
            usernameStorage = provide(createKey("", LivestreamUsernameStorage::class.java), ParametersHolder())
        )
    }
    // Chat both reads and sends through the same controller.
    singleProvide(LivestreamChatDataSource::class.java, "") {
        ChatDataSourceImpl(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            messageSender = provide(createKey("", MessageSender::class.java), ParametersHolder())
        )
    }
    // Pinned messages are read-only.
    singleProvide(LivestreamPinMessageDataSource::class.java, "") {
        PinMessageChannelDataSource(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder())
        )
    }
    // Heart data source reads only from the shared observable.
    singleProvide(LivestreamHeartDataSource::class.java, "") {
        HeartDataSourceImpl(messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()))
    }
    // Single entity handler shared by the poll, link, question, giveaway, trivia giveaway and
    // product sources below. It needs the sender as well as the observable, while those sources
    // get only the observable and this handler.
    singleProvide(LivestreamEntityHandler::class.java, "") {
        LivestreamEntityHandler(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            messageSender = provide(createKey("", MessageSender::class.java), ParametersHolder()),
        )
    }
    // The player version from the module parameter is passed positionally as the first argument;
    // it defaults to V1 when the caller gives none.
    singleProvide(LivestreamPollDataSource::class.java, "") {
        LivestreamPollDataSourceImpl(
            version,
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            entityHandler = provide(createKey("", LivestreamEntityHandler::class.java), ParametersHolder())
        )
    }
    // Link source uses the shared handler but takes no version, unlike poll, question and product.
    singleProvide(LivestreamLinkDataSource::class.java, "") {
        DefaultLinkDataSource(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            entityHandler = provide(createKey("", LivestreamEntityHandler::class.java), ParametersHolder())
        )
    }
    // Question source receives the same module version as polls and products.
    singleProvide(LivestreamQuestionDataSource::class.java, "") {
        QuestionDataSource(
            version,
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            entityHandler = provide(createKey("", LivestreamEntityHandler::class.java), ParametersHolder())
        )
    }
    // Giveaway and trivia giveaway are built the same way, each from the observable and the shared
    // entity handler.
    singleProvide(LivestreamGiveawayDataSource::class.java, "") {
        GiveawayDataSourceImpl(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            entityHandler = provide(createKey("", LivestreamEntityHandler::class.java), ParametersHolder())
        )
    }
    singleProvide(LivestreamTriviaGiveawayDataSource::class.java, "") {
        TriviaGiveawayDataSourceImpl(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            entityHandler = provide(createKey("", LivestreamEntityHandler::class.java), ParametersHolder())
        )
    }
    // Transcription only observes incoming messages.
    singleProvide(LivestreamTranscriptionDataSource::class.java, "") {
        TranscriptionDataSourceImpl(messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()))
    }
    // Besides the version and shared handler, products need a Gson instance bound under the empty
    // qualifier, which none of the modules in this file provide.
    singleProvide(LivestreamProductDataSource::class.java, "") {
        ProductDataSource(
            version = version,
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            entityHandler = provide(createKey("", LivestreamEntityHandler::class.java), ParametersHolder()),
            gson = provide(createKey("", Gson::class.java), ParametersHolder())
        )
    }
    // Streamer data source reads only the observable.
    singleProvide(LivestreamStreamerDataSource::class.java, "") {
        StreamerChannelDataSource(messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()))
    }
    // Announcements are read-only from the shared observable.
    singleProvide(LivestreamAnnouncementDataSource::class.java, "") {
        AnnouncementChannelDataSource(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
        )
    }
}

/**
 * Builds the controller the same way as channelConnectorScopedModule, with two differences: the
 * encryption key is always the plain embed instance id, and no compact-story flag is resolved. It
 * registers only chat, replay sender, pinned message and username sources.
 */
fun replayChatChannelConnectorScopedModule(): DiModule = module {
    singleProvide(DefaultLivestreamWebSocketController::class.java, "") {
        val feedElementId: String = provide(createKey("feedElementId", String::class.java), ParametersHolder())
        val embedInstanceId: String = provide(createKey("embedInstanceId", String::class.java), ParametersHolder())
        val baseUrl: String = provide(createKey("WEB_SOCKET_BASE_URL_QUALIFIER", String::class.java), ParametersHolder())
        val deviceId: String = provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder())
        // No "_compact" suffix here, even for a compact story block, since the flag is never read.
        val encryptionKey = embedInstanceId
        // Same guest-id URL as the full module.
        val webSocketUrl = createWebSocketUrl(baseUrl, deviceId)
        // Uses the full channel name, not the light one.
        val channelName = createChannelName(feedElementId, false)

        WebSocketConfig(
            encryptionKey = encryptionKey,
            baseUrl = webSocketUrl,
            useDelayPing = false,
        ).let { config ->
            val channelConnClient = WebSocketClientFactory.create(config, channelName)
            // The controller is built just like in the full module, from the embed id, username
            // storage and new client.
            DefaultLivestreamWebSocketController(
                embedInstanceId = embedInstanceId,
                usernameStorage = provide(createKey("", LivestreamUsernameStorage::class.java), ParametersHolder()),
                webSocketClient = channelConnClient,
            )
        }
    }
    // These three bindings alias the single controller, as in the full module.
    singleProvide(MessageObservable::class.java, "") { provide(createKey("", DefaultLivestreamWebSocketController::class.java), ParametersHolder()) }
    singleProvide(MessageSender::class.java, "") { provide(createKey("", DefaultLivestreamWebSocketController::class.java), ParametersHolder()) }
    singleProvide(LivestreamWebSocketController::class.java, "") { provide(createKey("", DefaultLivestreamWebSocketController::class.java), ParametersHolder()) }
    // Chat can read and send through the same controller.
    singleProvide(LivestreamChatDataSource::class.java, "") {
        ChatDataSourceImpl(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            messageSender = provide(createKey("", MessageSender::class.java), ParametersHolder())
        )
    }
    // The replay sender wraps only the MessageSender and does not observe incoming messages.
    singleProvide(ReplayChatMessageSender::class.java, "") {
        LivestreamReplayChatSender(messageSender = provide(createKey("", MessageSender::class.java), ParametersHolder()))
    }
    // Pinned messages are read-only here as well.
    singleProvide(LivestreamPinMessageDataSource::class.java, "") {
        PinMessageChannelDataSource(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder())
        )
    }
    // Username source gets observable, sender and storage, as in the full module.
    singleProvide(LivestreamUsernameDataSource::class.java, "") {
        UsernameDataSourceImpl(
            messageObservable = provide(createKey("", MessageObservable::class.java), ParametersHolder()),
            messageSender = provide(createKey("", MessageSender::class.java), ParametersHolder()),
            usernameStorage = provide(createKey("", LivestreamUsernameStorage::class.java), ParametersHolder())
        )
    }
}

/**
 * Declared with a getter, so every read of this property builds a new module with its own empty
 * controller map; caching only holds within one module instance.
 */
val lightChannelConnectorScopedModule: DiModule get() = module {
    // One controller per feed element id, reused by later factory calls
    val controllers = mutableMapOf<String, DefaultLivestreamWebSocketController>()
    // Unlike the other modules, the feed element id comes from the call's parameters, not from a
    // binding, so callers must pass it on each request or the call fails with an error.
    factoryProvide(DefaultLivestreamWebSocketController::class.java, "") { params ->
        val feedElementId: String = params.getOrNull(String::class.java, "feedElementId")
            ?: error("No value found for type ${String::class.java}")
        // A repeated feed element id returns the cached controller, so a second request with "f1"
        // reuses the first socket instead of opening another.
        if (controllers.containsKey(feedElementId)) {
            return@factoryProvide controllers[feedElementId]
        }

        // These values are resolved only when a new controller is created. All feed element ids
        // share them, so they differ only in channel name.
        val embedInstanceId: String = provide(createKey("embedInstanceId", String::class.java), ParametersHolder())
        val baseUrl: String = provide(createKey("WEB_SOCKET_BASE_URL_QUALIFIER", String::class.java), ParametersHolder())
        val deviceId: String = provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder())
        val webSocketUrl = createWebSocketUrl(baseUrl, deviceId)
        // The light channel name, e.g. "live_stream_light:f1" for feed element id "f1".
        val channelName = createChannelName(feedElementId, true)

        // The encryption key is the embed instance id, with no compact variant.
        WebSocketConfig(
            encryptionKey = embedInstanceId,
            baseUrl = webSocketUrl,
            useDelayPing = false,
        ).let { config ->
            val channelConnClient = WebSocketClientFactory.create(config, channelName)
            // The controller is stored in the map under its feed element id right after creation,
            // which is what makes the cache check above work.
            DefaultLivestreamWebSocketController(
                embedInstanceId = embedInstanceId,
                usernameStorage = provide(createKey("", LivestreamUsernameStorage::class.java), ParametersHolder()),
                webSocketClient = channelConnClient,
            )
        }.also { controller ->
            controllers[feedElementId] = controller
        }
    }

    // Forwards the caller's parameters unchanged, so the feedElementId reaches the controller
    // factory and selects or creates that element's controller.
    factoryProvide(MessageObservable::class.java, "") { params ->
        provide(createKey("", DefaultLivestreamWebSocketController::class.java), params)
    }

    // Resolves the same per-element controller as the binding above, through the same parameters.
    factoryProvide(LivestreamWebSocketController::class.java, "") { params ->
        provide(createKey("", DefaultLivestreamWebSocketController::class.java), params)
    }

    // Builds a new status source on every call, each observing the cached controller for the feed
    // element id in params.
    factoryProvide(LivestreamStatusDataSource::class.java, "") { params ->
        StatusDataSource(
            messageObservable = provide(createKey("", MessageObservable::class.java), params)
        )
    }
}
