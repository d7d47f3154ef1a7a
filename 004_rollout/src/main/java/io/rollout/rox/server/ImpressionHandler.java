package io.rollout.rox.server;

import io.rollout.context.Context;
import io.rollout.models.Experiment;
import io.rollout.models.ReportingValue;

/**
 * Implementations receive each served variant along with its experiment and the context it was
 * evaluated for.
 */
public interface ImpressionHandler {
    /**
     * Callback used to indicate that a variant was served by a specific user context.
     *
     * @param variant - the served variant.
     * @param experiment - the experiment that this impression was got under.
     * @param context - the context that this variant was served to.
     */
    void onImpression(ReportingValue variant, Experiment experiment, Context context);
}
