// Stand-in for the host's save service: stores copies, giving a new Long id to a new record.
package kd.bos.servicehelper.operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            if (obj.getPkValue() == null) {
                obj.set("id", IDS.incrementAndGet());
            }
            update(obj);
        }
    }

    public static synchronized void update(DynamicObject obj) {
        List<DynamicObject> table = BusinessDataServiceHelper.table(obj.getEntityName());
        table.removeIf(stored -> stored.getPkValue().equals(obj.getPkValue()));
        table.add(obj.copy());
    }
}
