/*
 * Returns a JSONObject when the text parses as an object. Null, empty or malformed text, including
 * a JSON array, gives null instead of throwing.
 */
package parsing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the consent purposes JSON into an object; null or unparsable text gives null.
 */
public class ConsentParser {
    public Object parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
