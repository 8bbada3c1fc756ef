// Stand-in for the host's data model (an interface there): the form's record and its entries.
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class IDataModel {

    // entry field -> entry key, from the form declaration
    private final Map<String, Object> entryFields;
    private DynamicObject dataEntity;

    public IDataModel(DynamicObject dataEntity, Map<String, Object> entryFields) {
        this.dataEntity = dataEntity;
        this.entryFields = entryFields;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    public void createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).add(new DynamicObject(entryKey));
    }

    public void batchCreateNewEntryRow(String entryKey, int rowCount) {
        for (int i = 0; i < rowCount; i++) {
            createNewEntryRow(entryKey);
        }
    }

    /**
     * Only stores the value, so no property-changed event reaches the plug-ins, unlike the host,
     * where setting a field value fires one.
     */
    public void setValue(String name, Object value, int rowIndex) {
        getEntryEntity((String) entryFields.get(name)).get(rowIndex).set(name, value);
    }
}
