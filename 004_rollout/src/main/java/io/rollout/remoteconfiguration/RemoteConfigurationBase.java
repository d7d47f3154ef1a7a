package io.rollout.remoteconfiguration;

import io.rollout.context.Context;

/**
 * A typed remote configuration. These parts hold no configuration container, so it serves its
 * default value.
 */
public class RemoteConfigurationBase<V> {
    public enum Type {
        STRING, INT, DOUBLE, BOOL
    }

    protected final V defaultValue;
    protected final Type type;

    public RemoteConfigurationBase(V defaultValue, Type type) {
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public V getValue(Context context) {
        return defaultValue;
    }
}
