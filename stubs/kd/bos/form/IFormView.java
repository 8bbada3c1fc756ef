// Stand-in for the host's form view (an interface there): opens a form from /form/{formId}.json as
// the host does, fires custom events, runs operations and keeps what a person would see.
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Save;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IFormView {

    private final IFormView parentView;
    private final FormShowParameter formShowParameter;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, CustomControl> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final IPageCache pageCache = new IPageCache();
    private final List<String> notifications = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<IFormView> childViews = new ArrayList<>();
    private IDataModel model;
    private boolean closed;

    private IFormView(IFormView parentView, FormShowParameter formShowParameter) {
        this.parentView = parentView;
        this.formShowParameter = formShowParameter;
    }

    public static IFormView open(IFormView parentView, FormShowParameter param) {
        IFormView view = new IFormView(parentView, param);
        String formId = param.getFormId();
        try (InputStream in = IFormView.class.getResourceAsStream("/form/" + formId + ".json")) {
            JSONObject form = JSON.parseObject(in, JSONObject.class);
            view.model = new IDataModel(new DynamicObject(formId), form.getJSONObject("entries"));
            form.getJSONArray("controls").forEach(key -> view.controls.put((String) key, new CustomControl()));
            for (Object name : form.getJSONArray("plugins")) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName((String) name).newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            }
            PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(param);
            view.plugins.forEach(plugin -> plugin.preOpenForm(preOpen));
            EventObject e = new EventObject(view);
            if (form.getBooleanValue("bill")) {
                QFilter filter = new QFilter("id", "=", ((BillShowParameter) param).getPkId());
                view.model.setDataEntity(BusinessDataServiceHelper.loadSingle(formId, "id", new QFilter[]{filter}));
                view.plugins.forEach(plugin -> plugin.afterLoadData(e));
            }
            view.plugins.forEach(plugin -> plugin.afterBindData(e));
        } catch (java.io.IOException | ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot open form " + formId, ex);
        }
        return view;
    }

    public void showForm(FormShowParameter param) {
        childViews.add(open(this, param));
    }

    public void fireCustomEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(key, eventName, eventArgs);
        plugins.forEach(plugin -> plugin.customEvent(args));
    }

    public boolean invokeOperation(Object operation) {
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(operation);
        plugins.forEach(plugin -> plugin.beforeDoOperation(args));
        if (args.isCancel()) {
            return false;
        }
        if (operation instanceof Save) {
            SaveServiceHelper.save(new DynamicObject[]{model.getDataEntity(true)});
        } else {
            model.createNewEntryRow(((NewEntry) operation).getEntryKey());
        }
        return true;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public CustomControl getControl(String key) {
        return controls.get(key);
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    public void showErrorNotification(String msg) {
        notifications.add(msg);
    }

    public void showErrMessage(String msg, String detail) {
        messages.add(msg);
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<IFormView> getChildViews() {
        return childViews;
    }

    public void sendFormAction(IFormView view) {
        // the host pushes the actions to the client of the view; there is no client here
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
