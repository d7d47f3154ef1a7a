package io.rollout.flags;

import io.rollout.context.Context;

/**
 * A string variant with its default value and options. These parts hold no configuration
 * container, so every evaluation serves the default value.
 */
public class BaseVariant {
    protected final String defaultValue;
    protected final String[] options;

    public BaseVariant(String defaultValue) {
        this(defaultValue, new String[0]);
    }

    public BaseVariant(String defaultValue, String[] options) {
        this.defaultValue = defaultValue;
        this.options = options;
    }

    public String value() {
        return value(null);
    }

    public String value(Context context) {
        return value(context, true, true);
    }

    public String value(Context context, boolean nullInsteadOfDefault, boolean reportImpression) {
        return defaultValue;
    }

    public String peek() {
        return peek(null, true, false);
    }

    public String peek(Context context, boolean nullInsteadOfDefault, boolean reportImpression) {
        return defaultValue;
    }
}
