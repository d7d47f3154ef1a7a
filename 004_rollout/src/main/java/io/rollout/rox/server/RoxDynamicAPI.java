package io.rollout.rox.server;

import io.rollout.client.DynamicAPI;
import io.rollout.context.Context;

/**
 * Helper class for activating rox features dynamically.
 */
public class RoxDynamicAPI
{
    /**
     * Every method forwards to this instance, which is set only in the constructor.
     */
    private DynamicAPI dynamicAPI;

    /**
     * The argument is not checked; a null dynamicAPI fails on the first call, not here.
     */
    public RoxDynamicAPI(DynamicAPI dynamicAPI)
    {
        this.dynamicAPI = dynamicAPI;
    }

    /**
     * Checks whether a feature called name is active, using the default configuration container and server context.
     * <p>
     * The feature name needs to exist in the connected configuration container.
     *
     * @param name                the name of the flag to evaluate
     * @param defaultValue - Default value flag if not found in the configuration container
     * @return true if the feature is active--enabled in the configuration container and the context matches.
     * This is true when the hidden and the conditional flags are both enabled and the context matches.
     * Will return false if the feature is hidden independently of the context correlation.
     */
    public boolean isEnabled(String name, boolean defaultValue)
    {
        // A null context means the flag is evaluated without any caller context.
        return this.isEnabled(name, null, defaultValue);
    }

    /**
     * Checks whether a feature called name is active, using the default configuration container and considering the context argument.
     * <p>
     * The feature name needs to exist in the connected configuration container.
     *
     * @param name                the name of the flag to evaluate
     * @param defaultValue - Default value flag if not found in the configuration container
     * @param context             the context for which this feature will be evaluated against
     * @return true if the feature is active--enabled in the configuration container and the context matches.
     * This is true when the hidden and the conditional flags are both enabled and the context matches.
     * Will return false if the feature is hidden independently of the context correlation.
     */
    public boolean isEnabled(String name, Context context, boolean defaultValue)
    {
        // The wrapped API takes defaultValue before context, which is the reverse of this method's
        // order, so keep the arguments in this order when editing.
        return dynamicAPI.isEnabled(name, defaultValue, context);
    }

    /**
     * Finds a named dynamic value in the default configuration container, which correlates with the server context.
     * <p>
     * The value name needs to exist in the connected configuration container.
     *
     * @param name                the name of the flag to evaluate
     * @param defaultValue - Default value flag if not found in the configuration container.
     * @return value of given name
     */
    public String value(String name, String defaultValue)
    {
        // The null context matches the two-argument isEnabled overload.
        return dynamicAPI.value(name, defaultValue, null);
    }

    /**
     * Finds a named dynamic value in the default configuration container evaluated with the server context and with the args.
     * <p>
     * The value name needs to exist in the connected configuration container.
     *
     * @param name                the name of the flag to evaluate
     * @param defaultValue - Default value flag if not found in the configuration container.
     * @param context             The context with which to evaluate this value.
     * @return value of given name
     */
    public String value(String name, String defaultValue, Context context)
    {
        return dynamicAPI.value(name, defaultValue, context);
    }

    /**
     * Finds a named dynamic value in the default configuration container, correlated with the server context and
     * mapped to one of the options listed in options. If the value found in the configuration container isn't one of the value listed in options, returns defaultValue.
     * <p>
     * The value name needs to exist in the connected configuration container.
     *
     * @param name                the name of the flag to evaluate
     * @param defaultValue - Default value flag if not found in the configuration container.
     * @param options             The list of strings that will be considered as possible values for this dynamic variable
     * @return value of one of the options. if the value found is not included in the array passed to defaultValue
     */
    public String value(String name, String defaultValue, String[] options)
    {
        // In the wrapped call, options come before the context, so a null here means no caller
        // context, not missing options.
        return dynamicAPI.value(name, defaultValue, options, null);
    }

    /**
     * Finds a named dynamic value in the default configuration container, correlated with the server context and
     * mapped to one of the options listed in options. If the value found in the configuration container isn't one of the value listed in options, returns defaultValue.
     * <p>
     * The value name needs to exist in the configuration container.
     *
     * @param name          the name of the flag to evaluate
     * @param context       the context for which this value will be correlated against
     * @param defaultValue  - Value to be served, in case the remote rollback wasn't possible or the value found is not included in the array passed to defaultValue
     * @param options       The list of strings that will be considered as possible values for this dynamic variable
     * @return value of one of the options. if the value found is not included in the array passed to defaultValue
     */
    public String value(String name, Context context, String defaultValue, String[] options)
    {
        // This method takes context second, but the wrapped call expects it last, after
        // defaultValue and options.
        return dynamicAPI.value(name, defaultValue, options, context);
    }
}
