/*
 * Checks that RoxDynamicAPI hands each call to the wrapped DynamicAPI with its arguments
 * rearranged into the interface's order, and returns the wrapped result unchanged. A recording
 * DynamicAPI logs each call as a string and gives a fixed answer per method, so each result shows
 * which method was reached and the log shows the arguments it got.
 */
package io.rollout.rox.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rollout.client.DynamicAPI;
import io.rollout.context.Context;
import org.junit.Test;

public class RoxDynamicAPITest {
    private final List<String> calls = new ArrayList<>();

    /**
     * The distinct answers, true, "v" and "o", tell the two value overloads apart.
     */
    private final DynamicAPI recorder = new DynamicAPI() {
        public boolean isEnabled(String name, boolean defaultValue, Context context) {
            calls.add("isEnabled " + name + " " + defaultValue + " " + context);
            return true;
        }

        public String value(String name, String defaultValue, Context context) {
            calls.add("value " + name + " " + defaultValue + " " + context);
            return "v";
        }

        public String value(String name, String defaultValue, String[] options, Context context) {
            calls.add("value " + name + " " + defaultValue + " " + Arrays.toString(options) + " " + context);
            return "o";
        }
    };

    /**
     * Its toString gives "ctx", so a passed context shows as ctx in the log and an omitted one as
     * null.
     */
    private final Context context = new Context() {
        public String toString() {
            return "ctx";
        }
    };

    @Test
    public void handsEachCallOnInTheWrappedOrder() {
        RoxDynamicAPI api = new RoxDynamicAPI(recorder);
        String[] options = {"a", "b"};

        // Overloads without a context pass null. Two overloads take the context before the default
        // value, yet both must land in the interface order.
        assertTrue(api.isEnabled("f", false));
        assertTrue(api.isEnabled("f", context, true));
        assertEquals("v", api.value("s", "d"));
        assertEquals("v", api.value("s", "d", context));
        assertEquals("o", api.value("s", "d", options));
        assertEquals("o", api.value("s", context, "d", options));

        // The log must match in call order, one entry per call.
        assertEquals(Arrays.asList(
                "isEnabled f false null",
                "isEnabled f true ctx",
                "value s d null",
                "value s d ctx",
                "value s d [a, b] null",
                "value s d [a, b] ctx"), calls);
    }
}
