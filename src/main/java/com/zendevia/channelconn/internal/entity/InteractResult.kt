package com.zendevia.channelconn.internal.entity

/**
 * The outcome of LivestreamEntityHandler.sendInteraction; InteractionUnknownError carries the
 * cause.
 */
sealed interface InteractResult

object InteractionSuccess : InteractResult

object InteractionNoConnection : InteractResult

object TimeOutResult : InteractResult
