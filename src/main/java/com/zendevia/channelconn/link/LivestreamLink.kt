/*
 * Holds one livestream link: identifier, prompt text and an optional URL.
 */
package com.zendevia.channelconn.link

data class LivestreamLink(val id: String, val prompt: String, val url: String?)
