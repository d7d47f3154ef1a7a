/*
 * Runs Maven itself on a project written to a temporary folder, with this plugin's jar installed
 * in the local repository and host pointed at the stand-in in stubs/.
 */
package io.rollout.rox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RoxConfigurationMojoIT {
    /**
     * The server returns this text byte for byte for app key KEY, so the tests compare each
     * written file against it exactly.
     */
    private static final String ANSWER = "{\"application\":\"maven\",\"flags\":[]}";
    /**
     * This dependency gives the project an SDK version. The second test leaves it out and expects
     * the "No ROX SDK version found" message and no written file.
     */
    private static final String SDK = "<dependency><groupId>io.rollout.rox</groupId>"
            + "<artifactId>rox-java-server</artifactId><version>5.0.6</version></dependency>";
    /**
     * The build that runs this test must set plugin.version and plugin.jar; if either is missing,
     * the text "null" ends up in the poms and install arguments.
     */
    private static final String VERSION = System.getProperty("plugin.version");
    private static Process stub;
    private static String host;

    @BeforeClass
    public static void installPluginAndStartStub() throws Exception {
        // Installing the jar under io.rollout.build:rox-maven-plugin and VERSION lets each
        // generated pom resolve the plugin from the local repository by those same coordinates.
        maven(new File("."), "org.apache.maven.plugins:maven-install-plugin:3.1.1:install-file",
                "-Dfile=" + System.getProperty("plugin.jar"), "-DgroupId=io.rollout.build",
                "-DartifactId=rox-maven-plugin", "-Dversion=" + VERSION, "-Dpackaging=maven-plugin");
        // The server maps app_key to a file name in this folder, so app key KEY gets 200 with
        // ANSWER and any other key gets 404.
        Path configurations = Files.createTempDirectory("configurations");
        Files.write(configurations.resolve("KEY"), ANSWER.getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port. The script path is resolved against the working
        // directory of the test JVM.
        stub = new ProcessBuilder("java", "../stubs/ConfigurationServer.java", "0", configurations.toString()).start();
        host = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine().replace("Listening on ", "");
    }

    @AfterClass
    public static void stopStub() {
        // Only the server process is stopped; the temporary folders stay on disk.
        stub.destroy();
    }

    /** Runs mvn in dir with the given arguments, asserts it succeeded and returns its output. */
    private static String maven(File dir, String... arguments) throws Exception {
        // Builds the command "mvn -B" followed by the caller's arguments; -B runs Maven
        // non-interactively.
        String[] command = new String[arguments.length + 2];
        command[0] = "mvn";
        command[1] = "-B";
        System.arraycopy(arguments, 0, command, 2, arguments.length);
        // Merging stderr into stdout leaves one stream to drain, and the captured log then holds
        // both.
        Process maven = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // The "\\A" delimiter makes next() return the whole stream as one token, read before
        // waitFor. An empty stream would make next() throw NoSuchElementException.
        String output = new Scanner(maven.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The log is the assertion message, so a failed build shows its full output.
        assertEquals(output, 0, maven.waitFor());
        return output;
    }

    /** Writes a project with the given dependencies and appKey, runs process-resources; returns its folder and output. */
    private static Object[] run(String dependencies, String appKey) throws Exception {
        // The execution names the generate goal without a phase, so it runs in the phase the
        // plugin binds it to; the tests expect that to happen by process-resources.
        Path dir = Files.createTempDirectory("project");
        String pom = "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion>"
                + "<groupId>com.example</groupId><artifactId>app</artifactId><version>1.0</version>"
                + "<dependencies>" + dependencies + "</dependencies>"
                + "<build><plugins><plugin><groupId>io.rollout.build</groupId><artifactId>rox-maven-plugin</artifactId>"
                + "<version>" + VERSION + "</version><executions><execution><goals><goal>generate</goal></goals>"
                + "</execution></executions><configuration><appKey>" + appKey + "</appKey></configuration>"
                + "</plugin></plugins></build></project>";
        Files.write(dir.resolve("pom.xml"), pom.getBytes(StandardCharsets.UTF_8));
        // Callers read the result by index and cast it: index 0 is the project Path, index 1 is
        // the Maven output String.
        return new Object[] {dir, maven(dir.toFile(), "process-resources", "-Dhost=" + host)};
    }

    private static Path configuration(Object[] run, String root) {
        // With root "generated-resources" this points where the goal writes the file; with root
        // "classes" it points where process-resources copies it.
        return ((Path) run[0]).resolve("target/" + root + "/io/rollout/rox/server/.rox-embedded-configuration.json");
    }

    @Test
    public void generateWritesTheConfigurationAsAResource() throws Exception {
        Object[] run = run(SDK, "KEY");
        assertEquals(ANSWER, new String(Files.readAllBytes(configuration(run, "generated-resources")), StandardCharsets.UTF_8));
        // The copy in classes must also equal ANSWER, which shows the generated folder is
        // registered as a resource root.
        assertEquals(ANSWER, new String(Files.readAllBytes(configuration(run, "classes")), StandardCharsets.UTF_8));
    }

    @Test
    public void writesNothingWithoutSdkVersionOrAnAnswer() throws Exception {
        Object[] noSdk = run("", "KEY");
        assertTrue((String) noSdk[1], ((String) noSdk[1]).contains("No ROX SDK version found"));
        assertFalse(Files.exists(configuration(noSdk, "generated-resources")));

        // The SDK is present, but the server has no file for UNKNOWN and answers 404. The build
        // must still exit 0, because maven asserts success, and write nothing.
        Object[] unknown = run(SDK, "UNKNOWN");
        assertFalse(Files.exists(configuration(unknown, "generated-resources")));
    }
}
