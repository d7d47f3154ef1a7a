/*
 * Gradle plugin that registers a "rox" extension and adds a configuration task to the build of
 * every Android application variant.
 */
package io.rollout.rox

import org.gradle.api.Plugin
import org.gradle.api.Project

public class AndroidConfigurationPlugin implements Plugin<Project>{

    @Override
    void apply(Project project) {
        project.extensions.create("rox", AndroidPluginExtension)

        // One configuration task per application variant, run before the variant's preBuild
        project.android.applicationVariants.all { variant ->
            AndroidConfigurationPluginTask configurationTask = project.tasks.create("roxConfiguration${variant.name.capitalize()}", AndroidConfigurationPluginTask)
            configurationTask.variant = variant
            variant.getPreBuild().dependsOn configurationTask
        }
    }
}
