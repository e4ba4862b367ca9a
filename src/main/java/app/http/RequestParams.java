package app.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put; RequestFactory reads {@link #params}.
 */
public class RequestParams {
    public Map<String, String> params = new LinkedHashMap<>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
    }
}
