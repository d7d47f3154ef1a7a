/*
 * Runs Debian's gradle on a Java project written to a temporary folder, with this module's
 * classes and okhttp on its build script classpath and host pointed at the stand-in in stubs/.
 */
package io.rollout.rox

import okhttp3.OkHttpClient
import okio.Okio
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertFalse
import static org.junit.Assert.assertTrue

/**
 * Starts the configuration server once for the whole class, serving one answer under the key KEY,
 * and reads its address from the server's first line of output. Each test then calls run, which
 * writes a build script for the server plugin into a fresh temporary folder and runs gradle there
 * offline. The test then checks the build log and the configuration file the build wrote. The
 * address must be set before run, because run writes it into every script.
 */
class JavaServerGradlePluginTest {
    /**
     * The tests compare the written configuration files with this text character for character.
     */
    static final String ANSWER = '{"application":"server","flags":[]}'
    static Process stub
    static String host

    @BeforeClass
    static void startStub() {
        File configurations = File.createTempDir()
        // The file is named after the key, and no file exists for UNKNOWN, which the third case in
        // the second test depends on.
        new File(configurations, 'KEY').text = ANSWER
        // Both this path and target/classes in run are relative, so the tests need the module
        // folder as their working directory.
        stub = new ProcessBuilder('java', '../stubs/ConfigurationServer.java', '0', configurations.path).start()
        // Only the first output line is read, and it must look like "Listening on <address>";
        // whatever follows the prefix becomes host.
        host = stub.inputStream.newReader().readLine().replace('Listening on ', '')
    }

    @AfterClass
    static void stopStub() {
        stub.destroy()
    }

    /** Runs gradle with the given tasks; returns the project folder and the build's output. */
    static List run(String settings, String dependency = "implementation 'io.rollout.rox:rox-java-server:5.0.6'",
                    String tasks = 'roxConfiguration processResources') {
        File dir = File.createTempDir()
        // Strings are module paths made absolute, and classes become the jar or folder they were
        // loaded from, so the script gets something like 'abs/target/classes', 'okhttp.jar',
        // 'okio.jar'.
        String classpath = ['target/classes', OkHttpClient, Okio].collect {
            it instanceof Class ? new File(it.protectionDomain.codeSource.location.toURI()) : new File(it).absoluteFile
        }.collect { "'${it.path}'" }.join(', ')
        // The settings go into the rox block verbatim after host, so they can add appKey or
        // fileName. An empty dependency leaves the dependencies block empty.
        new File(dir, 'build.gradle').text = """
            buildscript { dependencies { classpath files(${classpath}) } }
            apply plugin: 'io.rollout.rox.server'
            dependencies { ${dependency} }
            rox { host = '${host}'; ${settings} }
        """
        // tokenize splits on whitespace, so 'compileJava processResources' becomes two task
        // arguments.
        Process gradle = new ProcessBuilder(['gradle', '--offline', '--no-daemon'] + tasks.tokenize())
                .directory(dir).redirectErrorStream(true).start()
        // The whole output is read before waitFor, with stderr merged in, so gradle cannot stall
        // on a full pipe.
        String output = gradle.inputStream.text
        // The log is the failure message, and the build must succeed even in cases that only warn.
        assertEquals(output, 0, gradle.waitFor())
        [dir, output]
    }

    static File configuration(File dir, String name = '.rox-embedded-configuration.json', String root = 'generated-resources') {
        new File(dir, "build/${root}/io/rollout/rox/server/${name}")
    }

    @Test
    void compileJavaFetchesTheConfigurationIntoTheResources() {
        def (File dir, String output) = run("appKey = 'KEY'", "implementation 'io.rollout.rox:rox-java-server:5.0.6'",
                'compileJava processResources')
        // The log must show roxConfiguration before compileJava, even though only compileJava and
        // processResources were requested.
        assertTrue(output, output.indexOf(':roxConfiguration') < output.indexOf(':compileJava'))
        assertEquals(ANSWER, configuration(dir).text)
        // processResources must copy the generated file into resources/main.
        assertEquals(ANSWER, configuration(dir, '.rox-embedded-configuration.json', 'resources/main').text)
    }

    @Test
    void writesNothingWithoutVersionKeyOrAnswerAndNamesTheFileAfterFileName() {
        def (File noSdk, String noSdkOutput) = run("appKey = 'KEY'", '')
        assertTrue(noSdkOutput, noSdkOutput.contains('No ROX SDK version found'))
        assertFalse(configuration(noSdk).exists())

        def (File noKey, String noKeyOutput) = run('')
        assertTrue(noKeyOutput, noKeyOutput.contains('No appKey provided in rox plugin configuration'))
        assertFalse(configuration(noKey).exists())

        def (File unknown, String unknownOutput) = run("appKey = 'UNKNOWN'")
        assertTrue(unknownOutput, unknownOutput.contains('Cannot read embedded configuration'))
        assertFalse(configuration(unknown).exists())

        // Only the folder is destructured, and the custom name replaces the default file name.
        def (File named) = run("appKey = 'KEY'; fileName = 'rox.json'")
        assertEquals(ANSWER, configuration(named, 'rox.json').text)
    }
}
