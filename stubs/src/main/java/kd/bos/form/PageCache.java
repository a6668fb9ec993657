// Stand-in for the host platform, written for this project.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts a form keeps between requests.
 */
public class PageCache {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Map<String, String> getAll() {
        return new HashMap<>(values);
    }
}
