/*
 * Holds two static per-entity maps, a searchable flag and a list of search fields; each update
 * replaces the whole entry.
 */
package kd.bos.ais.core.db;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实体搜索配置缓存：可搜索标识、搜索字段
 */
public class SearchEntityConfigCache {

    private static final Map<String, Boolean> SEARCHABLE_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> FIELD_CACHE = new ConcurrentHashMap<>();

    public static void updateEntitySearchableCache(String entityNumber, boolean searchable) {
        SEARCHABLE_CACHE.put(entityNumber, searchable);
    }

    public static void updateEntityFieldCache(String entityNumber, String entityField) {
        // Splits the comma-separated field string, so name,number becomes [name, number]; the
        // resulting list has a fixed size.
        FIELD_CACHE.put(entityNumber, Arrays.asList(entityField.split(",")));
    }
}
