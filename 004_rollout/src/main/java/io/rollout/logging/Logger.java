package io.rollout.logging;

/**
 * The logger these parts write their errors to.
 */
public interface Logger {
    void error(String message, Throwable t);
}
