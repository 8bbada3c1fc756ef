// Stand-in for the host's data service: one in-memory store that hands out and keeps
// copies. The first touch of an entity loads its preset records (flat values) from /data/{entity}.json.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, selectProperties, filters);
        return objs.length == 0 ? null : objs[0];
    }

    /**
     * The selectProperties argument is ignored here, so every stored value comes back, while the
     * host loads only the listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return table(entityName).stream().filter(obj -> Arrays.stream(filters).allMatch(f -> f.matches(obj)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /**
     * The stored records of an entity.
     */
    public static synchronized List<DynamicObject> table(String entityName) {
        return STORE.computeIfAbsent(entityName, BusinessDataServiceHelper::loadPreset);
    }

    /**
     * Empties the store, so the presets load again.
     */
    public static void reset() {
        STORE.clear();
    }

    private static List<DynamicObject> loadPreset(String entityName) {
        List<DynamicObject> rows = new ArrayList<>();
        try (InputStream in = BusinessDataServiceHelper.class.getResourceAsStream("/data/" + entityName + ".json")) {
            if (in != null) {
                JSONArray records = JSON.parseObject(in, JSONArray.class);
                for (Object record : records) {
                    DynamicObject obj = new DynamicObject(entityName);
                    ((JSONObject) record).forEach(obj::set);
                    rows.add(obj);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }
}
