package io.rollout.flags;

import io.rollout.context.Context;

import java.util.HashMap;
import java.util.Set;

/**
 * Enum variant type
 *
 * Example of usage:
 *
 *    enum Colors { blue, red }
 *    public static RoxEnumVariant<Colors> color = new RoxEnumVariant<Colors>(Colors.blue);
 *
 */
public class RoxEnumVariant<T extends Enum<T>> extends BaseEnumVariant<T> {
    /**
     * Initiate a new enum Variant, by specifying a default enum value; the options are the enum's constants.
     * @param defaultValue The default enum value to be used when there is no configuration in the application container
     */
    public RoxEnumVariant(T defaultValue) {
        this.defaultValue = defaultValue;
        values = new HashMap<String, T>();

        // Keys are the constants' name() strings, so the options given to the raw variant are
        // exactly the enum's constant names.
        for (T val: defaultValue.getDeclaringClass().getEnumConstants())
            values.put(val.name(), val);
        Set<String> keySet = values.keySet();

        // The options array follows HashMap key order, not the enum's declaration order.
        this.rawVariant = new RoxVariant(defaultValue.name(), keySet.toArray(new String[keySet.size()]));
    }

    public T getValue()
    {
        String value = rawVariant.value();
        // Any value that names no constant, including null, falls back to defaultValue instead of
        // failing.
        if (values.containsKey(value))
            return values.get(value);
        else
            return this.defaultValue;
    }

    public T getValue(Context context)
    {
        String value = rawVariant.value(context, true, true);
        if (values.containsKey(value))
            return values.get(value);
        else
            return this.defaultValue;
    }

    public T peek()
    {
        String value = rawVariant.peek();
        if (values.containsKey(value))
            return values.get(value);
        else
            return this.defaultValue;
    }

    public T peek(Context context)
    {
        // This differs from getValue(context) only in the third argument passed to the raw
        // variant.
        String value = rawVariant.peek(context, true, false);
        if (values.containsKey(value))
            return values.get(value);
        else
            return this.defaultValue;
    }
}
