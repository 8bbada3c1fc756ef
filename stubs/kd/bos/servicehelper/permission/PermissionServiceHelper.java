// Stand-in for the host's permission service: the admin flag of the user's bos_user record.
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle("bos_user", "id,isadmin", new QFilter[]{new QFilter("id", "=", userId)});
        return user != null && user.getBoolean("isadmin");
    }
}
