/*
 * Default settings for the project's rox extension block, each of which the build script can
 * override.
 */
package io.rollout.rox

public class AndroidPluginExtension {
    String resKey = "ROLLOUT_KEY"
    String xmlKey = "rox.apiKey"
    String host = "https://x-api.rollout.io"
    String platform = "Android"
    String fieldName = "ROX_EMBEDDED_CONFIGURATION"
    String groupId = "io.rollout.rox"
    String artifactId = "rox-android"
    String buildTypes = ""
    String apiVersion = "1.8"
}
