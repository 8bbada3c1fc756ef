/*
 * Opens a form with custom parameters on the topmost view, found by following parent views from
 * the given view until one has no parent.
 */
package kd.bos.ais.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class ShowFormUtil {

    /**
     * 在主页面打开表单
     */
    public static void openFormInMainPage(IFormView view, String formId, Map<String, Object> customParams) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.setCustomParams(customParams);
        IFormView mainView = view;
        while (mainView.getParentView() != null) {
            mainView = mainView.getParentView();
        }
        mainView.showForm(param);
    }
}
