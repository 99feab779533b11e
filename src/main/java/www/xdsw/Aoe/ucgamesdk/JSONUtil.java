/*
 * Builds a one-entry JSONObject, turning a JSONException, such as from a null key or a non-finite
 * number, into an unchecked RuntimeException.
 */
package www.xdsw.Aoe.ucgamesdk;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil
{
    public static JSONObject createJSON(String key, Object value)
    {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return json;
    }
}
