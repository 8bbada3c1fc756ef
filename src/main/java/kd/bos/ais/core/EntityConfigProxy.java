/*
 * Keeps the DTS sync registrations for entity search configs. A new config gets an ais_entity_dts
 * row through doAfterAddCfg, and updateDtsPk then writes that row's key back into the config. An
 * existing registration is rewritten with updateDtsEntityField. Both paths go through syncDts,
 * which saves the row and records a sync start time per entity in a shared map that
 * removeSycTimeCache clears.
 */
package kd.bos.ais.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 实体搜索配置：预置参考配置（ais_entity_ref）、DTS 同步注册（ais_entity_dts）
 */
public class EntityConfigProxy {

    // 实体 -> 同步开始时间
    private static final Map<String, Long> SYNC_TIME_CACHE = new ConcurrentHashMap<>();

    public static void removeSycTimeCache(String entityNumber) {
        SYNC_TIME_CACHE.remove(entityNumber);
    }

    public static DynamicObject queryFromRefByEntityNumber(String entityNumber, String selectFields) {
        // Returns at most one row, with only the requested fields, matching the entity number.
        return BusinessDataServiceHelper.loadSingle("ais_entity_ref", selectFields, new QFilter[]{new QFilter("entitynumber", "=", entityNumber)});
    }

    /**
     * 注册 DTS 同步，返回 dts 主键
     */
    public static long doAfterAddCfg(long cfgPk, String entityNumber, String entityField, boolean enable) {
        DynamicObject dts = BusinessDataServiceHelper.newDynamicObject("ais_entity_dts");
        dts.set("cfgid", cfgPk);
        syncDts(dts, entityNumber, entityField, null, enable);
        // Read after syncDts has saved the row, so this is the key that the save assigned.
        return (Long) dts.getPkValue();
    }

    public static void updateDtsEntityField(long dtsId, String entityNumber, String entityField, String nluField, boolean enable) {
        // Only the id is selected, since syncDts overwrites every synced field.
        DynamicObject dts = BusinessDataServiceHelper.loadSingle("ais_entity_dts", "id", new QFilter[]{new QFilter("id", "=", dtsId)});
        syncDts(dts, entityNumber, entityField, nluField, enable);
    }

    private static void syncDts(DynamicObject dts, String entityNumber, String entityField, String nluField, boolean enable) {
        dts.set("entitynumber", entityNumber);
        dts.set("entityfield", entityField);
        // On the add path nluField is null, so a new registration starts without an NLU field.
        dts.set("nlufield", nluField);
        dts.set("enable", enable);
        SaveServiceHelper.save(new DynamicObject[]{dts});
        // Recorded after the save, so an entity only gets a start time once its row has been
        // written.
        SYNC_TIME_CACHE.put(entityNumber, System.currentTimeMillis());
    }

    /**
     * 回写 dts 主键
     */
    public static void updateDtsPk(long cfgPk, long dtsPk) {
        DynamicObject cfg = BusinessDataServiceHelper.loadSingle("ais_entity_cfg", "id,dtsid", new QFilter[]{new QFilter("id", "=", cfgPk)});
        cfg.set("dtsid", dtsPk);
        SaveServiceHelper.update(cfg);
    }
}
