/*
 * Finds the business app of a form by searching bos_formmeta by form number and returning its
 * bizappid, or null when no form matches.
 */
package kd.bos.ais.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DBQueryUtil {

    /**
     * 实体表单所属的业务应用
     */
    public static String queryBizAppFidByTypeNumber(String entityNumber) {
        DynamicObject form = BusinessDataServiceHelper.loadSingle("bos_formmeta", "number,bizappid", new QFilter[]{new QFilter("number", "=", entityNumber)});
        return form == null ? null : form.getString("bizappid");
    }
}
