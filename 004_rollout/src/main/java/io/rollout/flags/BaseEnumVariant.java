package io.rollout.flags;

import java.util.HashMap;

/**
 * Holds an enum variant's default constant, its constants by name and the string variant that
 * is evaluated for it.
 */
public abstract class BaseEnumVariant<T extends Enum<T>> {
    protected T defaultValue;
    protected HashMap<String, T> values;
    protected BaseVariant rawVariant;
}
