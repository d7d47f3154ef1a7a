/*
 * Runs Debian's gradle with the Android plugin 2.2.2 on an application project written to a
 * temporary folder, with the SDK folder made by stubs/android-sdk.sh and host pointed at the
 * configuration service stand-in in stubs/.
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
 * Makes an SDK folder with a script and starts the configuration server once for the class. Each
 * run writes a manifest whose rox.apiKey meta-data holds the given key, plus a build script that
 * applies the Android application plugin and the rox Android plugin. It then runs
 * generateDebugBuildConfig and returns the generated debug BuildConfig source together with the
 * log. A test passes or fails on whether that source declares a field holding the answer in
 * Base64. The SDK folder and the host must exist before any run.
 */
class AndroidConfigurationPluginTest {
    static final String ANSWER = '{"application":"android","flags":[]}'
    /**
     * The expected declaration text. ANSWER is ASCII, so its bytes do not depend on the platform
     * charset.
     */
    static final String FIELD = "ROX_EMBEDDED_CONFIGURATION = \"${ANSWER.bytes.encodeBase64()}\""
    static File sdk = File.createTempDir()
    static Process stub
    static String host

    @BeforeClass
    static void makeSdkAndStartStub() {
        // inheritIO puts the script's output into the test log. A nonzero exit stops the class
        // before the server starts.
        assertEquals(0, new ProcessBuilder('bash', '../stubs/android-sdk.sh', sdk.path).inheritIO().start().waitFor())
        File configurations = File.createTempDir()
        new File(configurations, 'KEY').text = ANSWER
        stub = new ProcessBuilder('java', '../stubs/ConfigurationServer.java', '0', configurations.path).start()
        host = stub.inputStream.newReader().readLine().replace('Listening on ', '')
    }

    @AfterClass
    static void stopStub() {
        stub.destroy()
    }

    /** Runs gradle generateDebugBuildConfig; returns the debug BuildConfig.java and the build's output. */
    static List run(String manifestKey, String settings = '', String buildType = '') {
        File dir = File.createTempDir()
        String classpath = ['target/classes', OkHttpClient, Okio].collect {
            it instanceof Class ? new File(it.protectionDomain.codeSource.location.toURI()) : new File(it).absoluteFile
        }.collect { "'${it.path}'" }.join(', ')
        // The Android plugin locates its SDK through sdk.dir in local.properties.
        new File(dir, 'local.properties').text = "sdk.dir=${sdk.path}"
        new File(dir, 'src/main').mkdirs()
        new File(dir, 'src/main/AndroidManifest.xml').text = """
            <manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.app">
                <application><meta-data android:name="rox.apiKey" android:value="${manifestKey}"/></application>
            </manifest>"""
        // The rox-android dependency sits in a configuration named roxSdk, not in implementation
        // as in the Java plugin test.
        new File(dir, 'build.gradle').text = """
            buildscript {
                repositories { maven { url 'file:///usr/share/maven-repo' }; mavenCentral() }
                dependencies {
                    classpath 'com.android.tools.build:gradle:2.2.2', 'org.glassfish.jaxb:jaxb-runtime:2.3.9'
                    classpath files(${classpath})
                }
            }
            apply plugin: 'com.android.application'
            apply plugin: 'io.rollout.rox.android'
            android { compileSdkVersion 23; buildToolsVersion '29.0.3'; buildTypes { debug { ${buildType} } } }
            configurations { roxSdk }
            dependencies { roxSdk 'io.rollout.rox:rox-android:4.9.0' }
            rox { host = '${host}'; ${settings} }
        """
        // Without --offline, gradle may reach mavenCentral as listed in the buildscript
        // repositories.
        Process gradle = new ProcessBuilder('gradle', '--no-daemon', 'generateDebugBuildConfig')
                .directory(dir).redirectErrorStream(true).start()
        String output = gradle.inputStream.text
        assertEquals(output, 0, gradle.waitFor())
        // If BuildConfig.java was not generated, reading it throws and the test fails.
        [new File(dir, 'build/generated/source/buildConfig/debug/com/example/app/BuildConfig.java').text, output]
    }

    @Test
    void debugBuildConfigHoldsTheManifestKeysConfigurationInBase64() {
        def (String buildConfig) = run('KEY')
        assertTrue(buildConfig, buildConfig.contains(FIELD))
    }

    @Test
    void resValueWinsAndBuildTypesOrAnUnknownOrMissingKeyLeaveNoField() {
        // The manifest key is UNKNOWN, but the debug resValue ROLLOUT_KEY is KEY. The field is
        // still expected, so the resValue must take precedence.
        def (String resValue) = run('UNKNOWN', '', "resValue 'string', 'ROLLOUT_KEY', 'KEY'")
        assertTrue(resValue, resValue.contains(FIELD))

        // When buildTypes names only release, the debug BuildConfig must not get the field.
        def (String release) = run('KEY', "buildTypes = 'release'")
        assertFalse(release, release.contains('ROX_EMBEDDED_CONFIGURATION'))

        def (String unknown, String output) = run('UNKNOWN')
        assertFalse(unknown, unknown.contains('ROX_EMBEDDED_CONFIGURATION'))
        // An unknown key must log both the read failure and the unset notice.
        assertTrue(output, output.contains('Cannot read embedded configuration') && output.contains('Embedded configuration NOT set'))

        // xmlKey names meta-data that the manifest lacks, so no key is found despite rox.apiKey
        // being KEY.
        def (String missing, String missingOutput) = run('KEY', "xmlKey = 'other.key'")
        assertFalse(missing, missing.contains('ROX_EMBEDDED_CONFIGURATION'))
        assertTrue(missingOutput, missingOutput.contains('Embedded configuration NOT set'))
    }
}
