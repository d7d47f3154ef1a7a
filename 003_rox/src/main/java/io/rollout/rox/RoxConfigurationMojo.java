/*
 * Maven goal that, during resource generation, downloads an embedded configuration document over
 * HTTP and packages it as a project resource. execute looks up the SDK version among the project's
 * dependencies, sends a GET request built from that version and the plugin parameters, then writes
 * the response body under target/generated-resources and registers that directory as a resource
 * root. No matching dependency or a non-200 status makes the goal log and return, and I/O errors
 * become warnings, so the build itself never fails here.
 */
package io.rollout.rox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Resource;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * generates ROX configure file
 */
@Mojo(name = "generate", defaultPhase = LifecyclePhase.GENERATE_RESOURCES)
public class RoxConfigurationMojo extends AbstractMojo {

    private static final String REFERENCE_URL = "https://docs.cloudbees.com/docs/cloudbees-feature-management/latest/feature-flags/embedded-feature-flags";

    @Parameter(defaultValue = "${project}", required = true, readonly = true)
    private MavenProject project;

    @Parameter(property = "appKey", alias = "key", required = true)
    String appKey;

    @Parameter(property = "host", defaultValue = "https://x-api.rollout.io")
    URL host;

    @Parameter(property = "platform", defaultValue = "Java")
    String platform;

    @Parameter(property = "fileName", alias = "file", defaultValue = ".rox-embedded-configuration.json")
    String fileName;

    /**
     * Compared exactly with each dependency's group id to pick the SDK version sent to the server.
     */
    @Parameter(property = "groupId", alias = "group", defaultValue = "io.rollout.rox")
    String groupId;

    @Parameter(property = "apiVersion", alias = "api", defaultValue = "1.8")
    String apiVersion;

    @Override
    public void execute() {
        getLog().debug(MessageFormat.format(
                "Using ROX configuration plugin, key={0}, host={1}, platform={2}, file={3}, group={4}, api={5}",
                appKey, host, platform, fileName, groupId, apiVersion));

        String sdkVersion = findSdkVersion();
        // A missing SDK dependency is not an error: the goal warns and writes nothing.
        if (sdkVersion == null) {
            getLog().warn(MessageFormat.format("No ROX SDK version found. See {0} for the reference.",
                    REFERENCE_URL));
            return;
        }

        try {
            String configuration = loadConfiguration(sdkVersion);
            if (configuration == null) {
                getLog().debug("Skip writing ROX configuration file");
                return;
            }

            storeConfiguration(configuration);
        } catch (IOException e) {
            getLog().warn("Cannot embed configuration", e);
        }
    }

    private String findSdkVersion() {
        // Only the project's own dependency list is scanned, and the first match wins, even if
        // several artifacts share the group id.
        for (Dependency dep : project.getDependencies()) {
            if (groupId.equals(dep.getGroupId())) {
                String sdkVersion = dep.getVersion();
                getLog().debug(MessageFormat.format("ROX SDK version found: {0}", sdkVersion));
                return sdkVersion;
            }
        }
        return null; //not found
    }

    private String loadConfiguration(String sdkVersion) throws IOException {
        URL url = new URL(
                MessageFormat.format(
                        "{0}/device/embedded_configuration?sdk_version={1}&app_key={2}&platform={3}&api_version={4}",
                        host, sdkVersion, appKey, platform, apiVersion));
        getLog().debug(MessageFormat.format("Reading configuration from {0}", url));

        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("GET");
        try {
            int status = con.getResponseCode();
            getLog().debug(MessageFormat.format("HTTP status code returned: {0}", status));

            // Any status other than 200 yields null, which execute treats as a quiet skip.
            if (status != HttpURLConnection.HTTP_OK) {
                return null;
            }

            StringBuilder content = new StringBuilder();
            // readLine drops line terminators, so a multi-line body is stored as one line, decoded
            // with the platform default charset.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine);
                }
            }
            return content.toString();

        } finally {
            // Runs on both the null return and the normal path.
            con.disconnect();
        }
    }

    private void storeConfiguration(String configuration) throws IOException {
        String generatedResourceDir = MessageFormat.format("{0}/target/generated-resources", project.getBasedir());
        File outDir = new File(MessageFormat.format("{0}/io/rollout/rox/server", generatedResourceDir));
        getLog().debug(MessageFormat.format("Output directory is {0}", outDir));

        // mkdirs is only attempted when the path does not exist yet.
        if (!outDir.exists() && !outDir.isDirectory() && !outDir.mkdirs()) {
            getLog().warn(MessageFormat.format("Unable to create directory {0}", outDir));
            return;
        }

        File outFile = new File(outDir, fileName);
        getLog().debug(MessageFormat.format("Writing ROX configuration to {0}", outFile));

        // FileWriter replaces any file of the same name left by an earlier build.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(outFile))) {
            writer.write(configuration);
        }

        Resource resource = new Resource();
        // The root is generated-resources, not the server subdirectory, so the file keeps its
        // package-style path: with base dir /w,
        // /w/target/generated-resources/io/rollout/rox/server/.rox-embedded-configuration.json is
        // packaged as io/rollout/rox/server/.rox-embedded-configuration.json.
        resource.setDirectory(generatedResourceDir);
        project.addResource(resource);
        getLog().debug(MessageFormat.format("ROX configuration is stored to {0}", outFile));
    }
}
