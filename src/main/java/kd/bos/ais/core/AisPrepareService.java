/*
 * Warms the searchable-entity cache for the current user by calling getSearchableEntities and
 * discarding the list.
 */
package kd.bos.ais.core;

import kd.bos.ais.core.db.SearchEntityUserCache;
import kd.bos.context.RequestContext;

/**
 * 预加载
 */
public class AisPrepareService {

    /**
     * 预加载当前用户的可搜索实体
     */
    public static void prepare() {
        SearchEntityUserCache.get().getSearchableEntities(RequestContext.get().getCurrUserId());
    }
}
