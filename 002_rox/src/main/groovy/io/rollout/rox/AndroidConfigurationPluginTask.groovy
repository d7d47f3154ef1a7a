/*
 * A Gradle task that fetches an embedded configuration from a remote host for one build variant
 * and stores it in the variant as a Base64 String build config field. The task action runs four
 * steps in a fixed order. It finds the SDK version among the project dependencies, reads the app
 * key from resValues or the manifest meta-data, requests the configuration using both values, then
 * stores it. The steps share state through three fields, so each step relies on the ones before
 * it. Build types missing from the configured list are skipped.
 */
package io.rollout.rox

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import org.gradle.api.DefaultTask
import org.gradle.api.artifacts.ExternalDependency
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.TaskAction

class AndroidConfigurationPluginTask extends DefaultTask {

    /**
     * Filled in turn by the task action's steps and null until then.
     */
    def sdkVersion = null
    def appKey = null
    def configuration = null

    @Input
    def variant

    @TaskAction
    def roxConfigurationPluginTask() {
        if (shouldIgnore()) {
            logger.debug("Current build type {} is ignored. Skipping", variant.buildType.name)
            return
        }
        setSdkVersion()
        setAppKey()
        setConfiguration()
        storeConfiguration()
    }

    def shouldIgnore() {
        // An empty buildTypes string means every build type is processed.
        if (project.rox.buildTypes == "") {
            logger.debug("Applying to any build type")
            return false
        }

        // For example, "debug,release" tokenizes to [debug, release], so a variant of build type
        // "staging" is skipped.
        def buildTypes = project.rox.buildTypes.tokenize(",")
        return !buildTypes.contains(variant.buildType.name)
    }


    def setSdkVersion() {
        // Forces child projects to be evaluated first, so their configurations and dependencies
        // are populated before the scan.
        project.evaluationDependsOnChildren()
        Map projectConfigs = project.allprojects.collectEntries { proj ->
            [ proj, (proj.configurations + proj.buildscript.configurations) as Set ]
        }

        projectConfigs?.forEach({ proj, configurations ->
            configurations?.forEach({ config ->
                config?.dependencies?.forEach({ dependency ->
                    if (dependency instanceof ExternalDependency) {
                        if ((dependency.group == project.rox.groupId) && (dependency.name == project.rox.artifactId)) {
                            sdkVersion = dependency.version
                            logger.debug("SDK version is set to {}", sdkVersion)
                            // This return leaves only the innermost closure, so the scan goes on
                            // and a later match overwrites sdkVersion.
                            return
                        }
                    }
                })
            })
        })
    }

    def setAppKey() {
        // A resValue under rox.resKey takes precedence over the manifest.
        def resValue = variant.buildType.resValues[project.rox.resKey]
        if (resValue != null) {
            appKey = resValue.value
            logger.debug("APP key found in resValues: {}", appKey)
        } else {
            def metaData = new XmlSlurper()
                    .parse(project.android.sourceSets.main.manifest.srcFile)
                    .depthFirst().findAll { it.name() == "meta-data" }
                    .collect { it.attributes() }

            // Takes the first meta-data element with any attribute equal to rox.xmlKey, if any, and
            // reads its android:value attribute, which XmlSlurper keys as "{namespace-uri}name".
            appKey = metaData.find { it.any { _, v -> v == project.rox.xmlKey } }?.get("{http://schemas.android.com/apk/res/android}value")
            logger.debug("APP key from meta data: {}", appKey)
        }
    }

    def setConfiguration() {
        OkHttpClient client = new OkHttpClient()
        // Values are interpolated as-is, so an unset sdkVersion appears as the text "null".
        def url = "${project.rox.host}/device/embedded_configuration" +
                "?sdk_version=${sdkVersion}" +
                "&app_key=${appKey}" +
                "&platform=${project.rox.platform}" +
                "&api_version=${project.rox.apiVersion}"

        Request request = new Request.Builder().url(url).build()

        // A synchronous call that blocks the task until the server replies.
        Response response = client.newCall(request).execute()
        ResponseBody body = response.body()
        try {
            logger.debug("Response returned: {}", response)
            if (response.isSuccessful()) {
                configuration = body.string()
            } else {
                logger.warn("Cannot read embedded configuration")
            }
        } finally {
            // Closing the body in finally releases the connection on both success and failure.
            body.close()
        }
    }

    def storeConfiguration() {
        if (configuration != null) {
            // Base64 keeps quotes and line breaks in the configuration out of the generated string
            // literal.
            variant.buildConfigField "String", project.rox.fieldName, "\"${configuration.bytes.encodeBase64().toString()}\""
            logger.debug("Embedded configuration is generated successfully")
        } else {
            logger.warn("Embedded configuration NOT set")
        }
    }
}
