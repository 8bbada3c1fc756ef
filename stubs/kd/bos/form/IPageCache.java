// Stand-in for the host's page cache (an interface there): values kept for one view.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class IPageCache {

    private final Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
