/*
 * Runs a search for the result page and fills its nlp_search_result_ctrl control with the answer.
 * After data binding it reads the "args" and "searchAction" custom parameters given when the page
 * was opened and runs that action. Later custom events from the same control run further actions.
 * Both paths go through doDirectAction, which passes the view, page cache, action and argument
 * string to SearchActionExecutor and pushes any non-null response into the control. On the init
 * path an unresolved action falls back to NLP search, while on the event path it is only logged.
 */
package kd.bos.ais.plugin;

import java.util.EventObject;

import kd.bos.ais.core.SearchActionExecutor;
import kd.bos.ais.model.SearchActionEnum;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 智能搜索结果展现Form
 */
public class NLPSearchResultPlugin extends AbstractFormPlugin {

    private static Log log = LogFactory.getLog(NLPSearchResultPlugin.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after the base binding, so the opener's parameters are applied once the form data
        // is bound.
        initArgs();
    }

    public void customEvent(CustomEventArgs e) {
        //1、取控件标识和事件参数
        String key = e.getKey();
        String eventArgs = e.getEventArgs();
        String eventName = e.getEventName();

        // Events raised by any other control are ignored.
        if (key.equals("nlp_search_result_ctrl")) {
            try {
                //2、根据事件名称对应的searchAction去执行不同的操作
                SearchActionEnum action = SearchActionEnum.fromNumber(eventName);
                if (action != null) {
                    doDirectAction(action, eventArgs);
                    // Returning here skips the undefined-event log below, which is meant for event
                    // names that fromNumber does not resolve.
                    return;
                }
            } catch (Exception ex) {
                String msg = CommonUtil.getStackTrace(ex);
                log.warn("智能搜索遇到问题：" + msg);
                // The user sees the localized title, and the full stack trace is given as the
                // detail text.
                getView().showErrMessage(ResManager.loadKDString("智能搜索遇到问题", "NLPSearchResultPlugin_0", "bos-ais-formplugin", new Object[0]), msg);
            }
            log.info(String.format("未定义的搜索事件：%s", eventName));
        }
    }

    private void initArgs(){
        long start = System.currentTimeMillis();
        FormShowParameter param=this.getView().getFormShowParameter();
        String args=(String)param.getCustomParam("args");
        // Without "args" nothing is executed and the control keeps whatever data it already had.
        if(args==null){
            return;
        }
        String searchAction =(String)param.getCustomParam("searchAction");
        // If searchAction is missing or fromNumber yields null for it, doDirectAction treats the
        // request as NLP_SEARCH.
        doDirectAction(SearchActionEnum.fromNumber(searchAction),args);
        log.info("SearchResult init 耗时：(ms) "+(System.currentTimeMillis()-start));
    }
    private void doDirectAction(SearchActionEnum action, String eventArgs) {
        if (action==null){// 未指定action时默认按智能搜索处理
            action= SearchActionEnum.NLP_SEARCH;
        }
        //3、根据用户行为，去查找需要反馈的结果
        Object resp = SearchActionExecutor.execute(getView(), getPageCache(), action, eventArgs);

        //4、将执行结果发送到前台
        sendResult(resp);
    }

    private CustomControl getNLPControl() {
        return (CustomControl) this.getView().getControl("nlp_search_result_ctrl");
    }

    private void sendResult(Object resp) {
        CustomControl customcontrol = getNLPControl();
        // A null response leaves the control's current data unchanged.
        if (resp != null) {
            customcontrol.setData(resp);
        }
    }
}
