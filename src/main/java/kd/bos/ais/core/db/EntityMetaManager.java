/*
 * Caches main entity types per entity number in a single shared instance, loading each one from
 * EntityMetadataCache on first request. Entries stay until they are removed, either by entity
 * number or by the number with #op appended, such as bos_user#op.
 */
package kd.bos.ais.core.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * 单据表单元数据缓存
 */
public class EntityMetaManager {

    private static final EntityMetaManager INSTANCE = new EntityMetaManager();

    private final Map<String, MainEntityType> billFormMetas = new ConcurrentHashMap<>();

    public static EntityMetaManager get() {
        return INSTANCE;
    }

    public MainEntityType getBillFormMeta(String entityNumber) {
        // If the cache returns null, computeIfAbsent stores nothing, so the lookup is repeated
        // next time.
        return billFormMetas.computeIfAbsent(entityNumber, EntityMetadataCache::getDataEntityType);
    }

    public void removeBillFormMeta(String entityNumber) {
        billFormMetas.remove(entityNumber);
    }

    public void removeBillFormMetaWithOP(String entityNumber) {
        billFormMetas.remove(entityNumber + "#op");
    }
}
