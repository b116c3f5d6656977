package com.zendevia.channelconn;

/**
 * Appends a value followed by a single character to a builder and returns the built string.
 */
public abstract class ChannelTextJoiner {
    /**
     * Mutates the given builder; a null value is appended as the text "null".
     */
    public static String appendLongAndChar(StringBuilder builder, Long value, char separator) {
        return builder.append(value).append(separator).toString();
    }
}
