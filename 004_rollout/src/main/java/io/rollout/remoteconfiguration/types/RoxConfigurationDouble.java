package io.rollout.remoteconfiguration.types;

import io.rollout.remoteconfiguration.RemoteConfiguration;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;

public class RoxConfigurationDouble extends RemoteConfiguration<Double>{

    /**
     * Instantiate a new configuration instance, with the default config value provided.
     *
     * @param defaultValue Default value to be sent in case the remote configuration wasn't reachable
     */
    public RoxConfigurationDouble(Double defaultValue) {
        // Type.DOUBLE must stay paired with the Double type argument, or the base class will
        // mistype the value.
        super(defaultValue, RemoteConfigurationBase.Type.DOUBLE);
    }

}
