/*
 * Caches, per user id, the entity numbers of every ais_entity_cfg row whose enable is true. The
 * query does not depend on the user. A computed list stays until removeAllCache is called, so
 * configs saved later are not seen by a user whose list is already cached.
 */
package kd.bos.ais.core.db;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 用户可搜索实体缓存：已启用的实体搜索配置
 */
public class SearchEntityUserCache {

    private static final SearchEntityUserCache INSTANCE = new SearchEntityUserCache();

    private final Map<Long, List<String>> cache = new ConcurrentHashMap<>();

    public static SearchEntityUserCache get() {
        return INSTANCE;
    }

    public List<String> getSearchableEntities(long userId) {
        return cache.computeIfAbsent(userId, id -> Arrays.stream(BusinessDataServiceHelper.load("ais_entity_cfg", "entitynumber",
                new QFilter[]{new QFilter("enable", "=", true)})).map(cfg -> cfg.getString("entitynumber")).collect(Collectors.toList()));
    }

    public void removeAllCache() {
        cache.clear();
    }
}
