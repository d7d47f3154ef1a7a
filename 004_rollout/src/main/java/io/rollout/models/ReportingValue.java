package io.rollout.models;

/**
 * A served variant as it is reported; ImpressionHandler names it as a type only.
 */
public interface ReportingValue {
}
