/*
 * One socket message: event type, key-value payload, and optional status.
 */
package com.zendevia.channelconn.internal

public data class LivestreamMessage(val eventType: String, val payload: Map<String, Any?>, val status: String?)
