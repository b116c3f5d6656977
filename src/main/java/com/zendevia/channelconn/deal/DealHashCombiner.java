package com.zendevia.channelconn.deal;

/** Combines the hash of a token with a seed and a multiplier. */
public abstract class DealHashCombiner {

    /**
     * Computes {@code (token.hashCode() + seed) * multiplier}.
     */
    public static int combineHash(String token, int seed, int multiplier) {
        // Null token throws; int overflow wraps silently. "a" (hash 97), seed 3, multiplier 31
        // gives 3100.
        return multiplier * (seed + token.hashCode());
    }
}
