// Stand-in for the host's form metadata cache, over the host's bos_formmeta records.
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        DynamicObject form = BusinessDataServiceHelper.loadSingle("bos_formmeta", "number,entityid", new QFilter[]{new QFilter("number", "=", formId)});
        return form == null ? null : new FormConfig(form.getString("entityid"));
    }
}
