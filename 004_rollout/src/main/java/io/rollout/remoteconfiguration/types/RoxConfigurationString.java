package io.rollout.remoteconfiguration.types;

import io.rollout.remoteconfiguration.RemoteConfiguration;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;

/**
 * Defines a remote configuration that holds a String value
 */
public class RoxConfigurationString extends RemoteConfiguration<String> {

    /**
     * Instantiate a new configuration instance, with the default config value provided.
     *
     * @param defaultValue Default value to be sent in case the remote configuration wasn't reachable
     */
    public RoxConfigurationString(String defaultValue) {
        // Type.STRING must stay paired with the String type argument so the base class reads the
        // remote value as text.
        super(defaultValue, RemoteConfigurationBase.Type.STRING);
    }
}
