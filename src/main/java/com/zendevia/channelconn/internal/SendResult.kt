/*
 * Send outcomes that carry no data, each a singleton object.
 */
package com.zendevia.channelconn.internal

public sealed interface SendResult

public object SendNoConnection : SendResult

public object SendTimeOut : SendResult
