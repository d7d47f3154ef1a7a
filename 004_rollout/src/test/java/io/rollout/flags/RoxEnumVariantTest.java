/*
 * Checks that a RoxEnumVariant built from one default constant offers every constant name as an
 * option of its string variant, compared as a set so order doesn't matter, and serves that default
 * from getValue and peek, with or without a null context.
 */
package io.rollout.flags;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class RoxEnumVariantTest {
    enum Colors { blue, red, green }

    @Test
    public void offersConstantNamesAndServesTheDefault() {
        RoxEnumVariant<Colors> color = new RoxEnumVariant<>(Colors.red);

        assertEquals(new HashSet<>(Arrays.asList("blue", "red", "green")),
                new HashSet<>(Arrays.asList(color.rawVariant.options)));
        assertEquals(Colors.red, color.getValue());
        assertEquals(Colors.red, color.getValue(null));
        assertEquals(Colors.red, color.peek());
        assertEquals(Colors.red, color.peek(null));
    }
}
