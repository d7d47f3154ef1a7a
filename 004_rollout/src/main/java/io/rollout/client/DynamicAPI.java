package io.rollout.client;

import io.rollout.context.Context;

/**
 * Evaluates flags and values by name; RoxDynamicAPI's caller hands in the implementation.
 */
public interface DynamicAPI {
    boolean isEnabled(String name, boolean defaultValue, Context context);

    String value(String name, String defaultValue, Context context);

    String value(String name, String defaultValue, String[] options, Context context);
}
