package io.rollout.models;

/**
 * The experiment an impression was got under; ImpressionHandler names it as a type only.
 */
public interface Experiment {
}
