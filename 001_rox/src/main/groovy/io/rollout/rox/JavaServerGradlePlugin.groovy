/*
 * Applies the java plugin, registers the rox extension and the roxConfiguration task, and makes
 * Java compilation depend on that task; with no compileJava task it only logs a warning.
 */
package io.rollout.rox

import org.gradle.api.Plugin
import org.gradle.api.Project

class JavaServerGradlePlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        project.getPluginManager().apply("java")

        project.extensions.create("rox", ServerPluginExtension)

        ServerConfigurationPluginTask configurationTask = project.tasks.create("roxConfiguration", ServerConfigurationPluginTask)

        // Looks for compileJava as a project property first, then in the task container.
        if (project.hasProperty('compileJava')) {
            project.compileJava.dependsOn configurationTask
        } else if (project.tasks.hasProperty('compileJava')) {
            project.tasks.compileJava.dependsOn configurationTask
        } else {
            project.logger.warn('Cannot find compileJava task. Does your project use java plugin?')
        }
    }
}
