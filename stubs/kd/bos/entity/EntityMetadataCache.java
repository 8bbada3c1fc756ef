// Stand-in for the host's entity metadata cache: the entity types the host registers.
package kd.bos.entity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.get(name);
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static Collection<MainEntityType> getRegistered() {
        return TYPES.values();
    }
}
