package io.rollout.remoteconfiguration;

import io.rollout.context.Context;

/**
 * Generic layer over the base class; subclasses fix V and pass the matching Type.
 */
public class RemoteConfiguration<V> extends RemoteConfigurationBase<V>{
    /**
     * Instantiate a new configuration instance, with the default value provided.
     * @param defaultValue Value to be served, in case the remote rollback wasn't possible.
     */
    public RemoteConfiguration(V defaultValue, Type type) {
        super(defaultValue, type);
    }

    /**
     * @param context The context to evaluate the configuration against.
     */
    @Override
    public V getValue(Context context){
        // This only delegates to the base class.
        return super.getValue(context);
    }
}
