/*
 * Checks that an integer configuration returns its default, 3, boxed as an Integer, for a null
 * context.
 */
package io.rollout.remoteconfiguration;

import static org.junit.Assert.assertEquals;

import io.rollout.remoteconfiguration.types.RoxConfigurationInt;
import org.junit.Test;

public class RoxConfigurationTest {
    @Test
    public void servesItsDefault() {
        assertEquals(Integer.valueOf(3), new RoxConfigurationInt(3).getValue(null));
    }
}
