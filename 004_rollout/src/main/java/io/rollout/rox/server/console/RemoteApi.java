/*
 * Answers console HTTP requests by checking the query string and replying with a status code and,
 * for errors, a short UTF-8 text body. When the target equals NO_TARGET, handle replies 200 with
 * the HTML text. Otherwise the action parameter picks the case. A valid set, reset or resetAll
 * gets 200 with no body. Missing parameters or an unknown action get 400 with a message. A request
 * with no action gets a bare 400.
 */
package io.rollout.rox.server.console;

import io.rollout.logging.Logger;
import io.rollout.logging.Logging;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.simpleframework.http.Query;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.Status;
import org.simpleframework.http.core.Container;

public class RemoteApi implements Container {
    private static final Logger logger = Logging.getLogger();
    public static final String UNKNOWN_ACTION_ERR = "Unknown action";
    public static final String FLAG_DOES_NOT_EXIST_ERR = "Flag does not exist";
    public static final String FLAG_VALUE_IS_MISSING_ERR = "Flag value is missing";
    public static final String FLAG_NAME_IS_MISSING_ERR = "Flag name is missing";
    public static final String HTML = "boom";
    public static final String NO_TARGET = "";
    public static final String ACTION_KEY = "action";
    public static final String FLAG_KEY = "flag";
    public static final String VALUE_KEY = "value";
    public static final String ACTION_SET_VALUE = "set";
    public static final String ACTION_RESET_VALUE = "reset";
    public static final String ACTION_RESETALL_VALUE = "resetAll";
    public static final String CHARSET = "UTF-8";

    @Override
    public void handle(Request req, Response response) {
        String target = req.getTarget();

        Query query;
        String action;
        // Every response step can throw IOException. The catch logs it together with the request
        // target and does not rethrow it.
        try {
            query = req.getQuery();
            action = query.get(ACTION_KEY);

            if (target.equals(NO_TARGET)) {
                response.setCode(Status.OK.code);
                writeBody(response, HTML);
                response.close();
                return;
            }

            // Action names are compared exactly and case-sensitively, so action=Set falls through
            // to the Unknown action error.
            if (action != null) {
                if (action.equals(ACTION_SET_VALUE)) {
                    String flag = query.get(FLAG_KEY);
                    String value = query.get(VALUE_KEY);

                    // The flag is checked before the value, so ?action=set with neither parameter
                    // reports only Flag name is missing.
                    if (isBlank(flag)) {
                        respondError(response, FLAG_NAME_IS_MISSING_ERR);
                        return;
                    }

                    if (isBlank(value)) {
                        respondError(response, FLAG_VALUE_IS_MISSING_ERR);
                        return;
                    }

                    respondOk(response);
                    return;
                }

                if (action.equals(ACTION_RESET_VALUE)) {
                    String flag = query.get(FLAG_KEY);

                    if (isBlank(flag)) {
                        respondError(response, FLAG_NAME_IS_MISSING_ERR);
                        return;
                    }

                    respondOk(response);
                    return;
                }

                if (action.equals(ACTION_RESETALL_VALUE)) {
                    respondOk(response);
                    return;
                }

                respondError(response, UNKNOWN_ACTION_ERR);

            } else {
                // Unlike respondError, this path writes no body, so the client gets a 400 with
                // nothing to explain it.
                response.setCode(Status.BAD_REQUEST.code);
                response.close();
            }
        } catch (IOException e) {
            logger.error("Failed to process request: " + target, e);
        }
    }

    /**
     * Treats null, empty and whitespace-only strings as missing. For example, flag=%20%20 decodes
     * to two spaces and counts as blank.
     */
    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Closes the response without writing anything, so every successful action returns an empty
     * 200.
     */
    private static void respondOk(Response response) throws IOException {
        response.setCode(Status.OK.code);
        response.close();
    }

    private static void respondError(Response response, String body) throws IOException {
        response.setCode(Status.BAD_REQUEST.code);
        writeBody(response, body);
        response.close();
    }

    /**
     * Encodes the text as UTF-8 and writes it in one call to the response byte channel. Every
     * caller runs this before close.
     */
    private static void writeBody(Response response, String body) throws IOException {
        response.getByteChannel().write(
                ByteBuffer.wrap(body.getBytes(Charset.forName(CHARSET)))
        );
    }
}
