package com.zendevia.channelconn.internal

/**
 * Gives the messages of one connection, each mapped into a LivestreamMessage.
 */
internal interface MessageObservable {
    val messageFlow: MappedFlow
}
