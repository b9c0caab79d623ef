package app.http;

import org.json.JSONTokener;

/**
 * Reads a server response body; each method returns false when the body cannot be parsed.
 */
public interface ResponseParser {

    boolean parseString(String content);

    boolean parseJson(JSONTokener tokener);
}
