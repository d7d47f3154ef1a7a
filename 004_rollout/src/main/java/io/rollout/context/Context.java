package io.rollout.context;

/**
 * The context a flag or configuration is evaluated for. These parts only pass it on.
 */
public interface Context {
}
