package io.rollout.logging;

import java.util.logging.Level;

/**
 * Hands out a Logger that writes through java.util.logging.
 */
public final class Logging {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("io.rollout");

    private Logging() {
    }

    public static Logger getLogger() {
        return (message, t) -> LOG.log(Level.SEVERE, message, t);
    }
}
