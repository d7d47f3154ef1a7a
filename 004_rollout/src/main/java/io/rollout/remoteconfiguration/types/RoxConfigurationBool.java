package io.rollout.remoteconfiguration.types;

import io.rollout.remoteconfiguration.RemoteConfiguration;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;

public class RoxConfigurationBool extends RemoteConfiguration<Boolean>{
    /**
     * Instantiate a new configuration instance, with the default value provided.
     *
     * @param defaultValue Value to be served, in case the remote configuration was unable to reach the server.
     */
    public RoxConfigurationBool(Boolean defaultValue) {
        // Type.BOOL must stay paired with the Boolean type argument, or the base class will
        // mistype the value.
        super(defaultValue, RemoteConfigurationBase.Type.BOOL);
    }
}
