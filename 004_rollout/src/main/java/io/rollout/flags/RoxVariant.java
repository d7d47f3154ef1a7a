package io.rollout.flags;

import io.rollout.context.Context;

/**
 * String variant type
 */
public class RoxVariant extends BaseVariant {

    /**
     * Initiate a new string Variant, by specifying a default value.
     * @param defaultValue The default string value to be used when there is no configuration in the application container
     */
    public RoxVariant(String defaultValue) {
        super(defaultValue);
    }

    /**
     * The options array lists the values this variant may take; defaultValue is passed separately
     * from it.
     */
    public RoxVariant(String defaultValue, String[] options) {
        super(defaultValue, options);
    }

    /**
     * return The value evaluated for the given context to be served.
     * @param context The context to relate to.
     * @return The value
     */
    @Override
    public String value(Context context) {
        // This only delegates to the base class.
        return super.value(context);
    }
}
