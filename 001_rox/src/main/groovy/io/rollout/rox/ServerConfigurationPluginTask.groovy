/*
 * Fetches an embedded configuration over HTTP and writes it into a generated resources directory
 * that joins the main resources. The task action runs three steps in order: find the SDK version,
 * fetch using it and the rox settings, then store. The sdkVersion and configuration fields carry
 * state between steps; a missing version or app key, or a failed response, leaves configuration
 * null so nothing is written.
 */
package io.rollout.rox

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.gradle.api.DefaultTask
import org.gradle.api.artifacts.ExternalDependency
import org.gradle.api.tasks.TaskAction

class ServerConfigurationPluginTask extends DefaultTask {

    def referenceUrl = "https://docs.cloudbees.com/docs/cloudbees-feature-management/latest/feature-flags/embedded-feature-flags"

    def sdkVersion = null

    def appKey = null

    def configuration = null

    /**
     * Evaluated once, when the task object is constructed.
     */
    def outputDirectory = "${project.buildDir}/generated-resources"

    @TaskAction
    def roxConfigurationPluginTask() {
        project.sourceSets.main.resources.srcDirs += outputDirectory
        logger.debug("{} added to the main java resource set", outputDirectory)
        // Order matters: the fetch needs sdkVersion, and storing needs configuration.
        this.setSdkVersion()
        this.setConfiguration()
        this.storeConfiguration()
    }

    def setSdkVersion() {
        project.evaluationDependsOnChildren()
        // Map each project to its configurations and its buildscript configurations
        Map projectConfigs = project.allprojects.collectEntries { proj -> [proj, (proj.configurations + proj.buildscript.configurations) as Set] }
        // Each matching dependency overwrites sdkVersion, so the last match wins; versions 4.0
        // then 5.1 leave 5.1.
        projectConfigs?.forEach { proj, configurations ->
            configurations?.forEach { config ->
                config?.dependencies?.forEach { dependency ->
                    if (dependency instanceof ExternalDependency) {
                        if (dependency.group == project.rox.groupId) {
                            sdkVersion = dependency.version
                            logger.debug("ROX SDK version found: ${sdkVersion}")
                        }
                    }
                }
            }
        }
    }

    def setConfiguration() {
        // Groovy truth treats null and empty alike, so both skip the request.
        if (!sdkVersion) {
            logger.warn("No ROX SDK version found. See {} for the reference.", referenceUrl)
            return
        }
        if (!project.rox.appKey) {
            logger.warn("No appKey provided in rox plugin configuration. See {} for the reference.", referenceUrl)
            return
        }

        OkHttpClient client = new OkHttpClient()
        // Query values are interpolated as they are, without URL encoding.
        Request request = new Request.Builder()
                .url("${project.rox.host}/device/embedded_configuration?sdk_version=${sdkVersion}&app_key=${project.rox.appKey}&platform=${project.rox.platform}&api_version=${project.rox.apiVersion}")
                .build()
        // An I/O failure here is not caught and fails the task.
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
            // Closing in finally releases the response even when it was not read.
            body.close()
        }
    }

    def storeConfiguration() {
        // Only null skips; an empty body is still written.
        if (configuration == null) {
            logger.debug("Skip writing ROX configuration file")
            return
        }
        def fileName = "${outputDirectory}/io/rollout/rox/server/${project.rox.fileName}"
        logger.debug("Writing ROX configuration to {}: {}", fileName, configuration)
        try {
            def file = new File(fileName)
            file.parentFile.mkdirs()
            file.write(configuration)
        } catch(Exception e) {
            // Write errors are logged, not rethrown, so the build continues without the file.
            logger.warn("Failed to write ROX embedded configuration to {}", fileName, e)
        }
    }
}
