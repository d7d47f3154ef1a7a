/*
 * Groovy makes each field here a read-write property with a default value; only appKey starts
 * empty.
 */
package io.rollout.rox

class ServerPluginExtension {
    String appKey = ''
    String host = 'https://x-api.rollout.io'
    String platform = 'Java'
    String fileName = '.rox-embedded-configuration.json'
    String groupId = 'io.rollout.rox'
    String apiVersion = '1.8'
}
