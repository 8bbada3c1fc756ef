/*
 * Drives the search box on its hosting page. When the view is set, it marks the page cache to show
 * that this plugin is attached. After data binding it decides whether to show the new custom
 * search control or the old "searchap" one, and caches that choice in the page cache. When the new
 * control is shown, it fills it with a list of SearchResponse items: search types, guide words,
 * speech-recognition authorization, user info and the new-portal flag. Custom events from the box
 * either open the ais_search_result form in the main page, for NLP and help searches, or run the
 * action through SearchActionExecutor and send the response back to the box.
 */
package kd.bos.ais.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ais.core.AisPrepareService;
import kd.bos.ais.core.AsrAuthorizer;
import kd.bos.ais.core.SearchActionExecutor;
import kd.bos.ais.core.UserInfoService;
import kd.bos.ais.core.db.SearchTypeManager;
import kd.bos.ais.model.AreaEnum;
import kd.bos.ais.model.AsrInfoModel;
import kd.bos.ais.model.SearchActionEnum;
import kd.bos.ais.model.SearchResponse;
import kd.bos.ais.model.SearchTypeEnum;
import kd.bos.ais.util.DtsUtil;
import kd.bos.ais.util.ShowFormUtil;
import kd.bos.base.parameter.ParameterService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 智能搜索Form
 */
public class NLPSearchingPlugin extends AbstractFormPlugin {

    private static Log log = LogFactory.getLog(NLPSearchingPlugin.class);

    //搜索框
    private static final String NLP_CUSTOMER_CTRL = "nlp_searching_ctrl";

    @Override
    public void setView(IFormView formView){
        super.setView(formView);
        // 在页面缓存中标记已挂载本插件
        String cacheKey = "has_nlp_searching_plugin";
        // The flag is written only when it is not already "true", so repeated setView calls do not
        // rewrite it.
        if (!"true".equals(getPageCache().get(cacheKey)))
            getPageCache().put(cacheKey, "true");
    }

    private void setSearchControlVisible() {
        boolean showNewSearchControl = isShowNewSearchCtrl();
        // The two controls are mutually exclusive: the new control is visible exactly when the old
        // "searchap" control is hidden.
        getView().setVisible(showNewSearchControl, new String[]{NLP_CUSTOMER_CTRL});
        getView().setVisible(!showNewSearchControl, new String[]{"searchap"});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Any failure here is only logged, so the form still finishes binding, and the later steps
        // are skipped.
        try {
            setSearchControlVisible();
            initSearchCtrlData();
            //预加载
            AisPrepareService.prepare();
        } catch (Exception e1) {
            log.warn("ais searcing plugin afterBindData error", e1);
        }
    }

    private void initSearchCtrlData() {
        // isShowNewSearchCtrl already folds in DtsUtil.isEnable on first use, and its answer is
        // then read back from the page cache.
        if (!DtsUtil.isEnable() || !isShowNewSearchCtrl()) {
            return;
        }

        CustomControl customcontrol = getSearchControl();
        if (customcontrol != null) {
            try {
                // Order of items is: search types, guide words, speech authorization, user info,
                // new portal. Every item except user info is keyed by an AreaEnum name.
                List<SearchResponse> data = new ArrayList<>(2);
                data.addAll(getInitialSearchTypeAndAlertMsg());
                data.add(getAsrAuthInfo());
                data.add(getUserInfo());
                data.add(getNewPortal());
                customcontrol.setData(data);
            } catch (Exception ex) {
                // The stack trace itself is shown as the error message.
                String msg = CommonUtil.getStackTrace(ex);
                log.warn("搜索框初始化失败。" + msg);
                getView().showErrMessage(msg, "");
            }
        }
    }

    private List<SearchResponse> getInitialSearchTypeAndAlertMsg() {
        List<SearchResponse> searchResponses = new ArrayList<>();
        // 加载检索类型与指导词
        QFilter qFilter = new QFilter("id", "=", 1825549716176342016L);
        // Loads a single fixed configuration record by id: four boolean switches plus entry rows
        // that hold the guide words.
        DynamicObject searchConfigObj = BusinessDataServiceHelper.loadSingle("ais_search_config", "id,application,apptitle,qingcard,help,entryentity,entryentity.guidewords", new QFilter[]{qFilter});
        List<SearchTypeEnum> searchTypes = new ArrayList<>();
        List<String> guideWords = new ArrayList<>();
        // If the record is missing, both lists stay empty, but the two responses are still built
        // and returned.
        if(searchConfigObj!=null){
            boolean application = searchConfigObj.getBoolean("application");
            boolean apptitle = searchConfigObj.getBoolean("apptitle");
            boolean qingcard = searchConfigObj.getBoolean("qingcard");
            boolean help = searchConfigObj.getBoolean("help");
            DynamicObjectCollection entryentity = searchConfigObj.getDynamicObjectCollection("entryentity");
            // 检索类型
            if(application){
                searchTypes.add(SearchTypeEnum.App);
            }
            if(apptitle){
                searchTypes.add(SearchTypeEnum.AppMenu);
            }
            if(qingcard){
                searchTypes.add(SearchTypeEnum.MPQingCard);
            }
            if(help){
                searchTypes.add(SearchTypeEnum.Help);
            }
            // 指导词
            guideWords.addAll(entryentity.stream().filter(entry -> StringUtils.isNotEmpty(entry.getString("guidewords"))).map(entry -> entry.getString("guidewords")).collect(Collectors.toList()));
        }

        // 检索类型response
        SearchResponse initialSearchType = getInitialSearchType(searchTypes);
        // 指导词response
        SearchResponse alertMsg = getAlertMsg(guideWords);
        // The search-type response always comes before the guide-word response.
        searchResponses.add(initialSearchType);
        searchResponses.add(alertMsg);
        return searchResponses;
    }

    private SearchResponse getAlertMsg(List<String> guideWords) {
        SearchResponse resp = new SearchResponse();
        resp.setKey(AreaEnum.AlertMsg.name());
        resp.setData(guideWords);
        return resp;
    }

    public void customEvent(CustomEventArgs e) {
        //1、取控件标识和事件参数
        String key = e.getKey();
        String eventArgs = e.getEventArgs();
        String eventName = e.getEventName();

        // Events from controls other than the search box are ignored.
        if (key.equals(NLP_CUSTOMER_CTRL)) {
            searchCustomEvent(eventName, eventArgs);
        }
    }

    private void searchCustomEvent(String eventName, String eventArgs) {
        try {
            //2、根据事件名称对应的searchAction去执行不同的操作
            SearchActionEnum action = SearchActionEnum.fromNumber(eventName);
            // NLP and help searches send nothing back to the box; they open a result form instead.
            // Every other resolved action answers in place.
            if (action != null) {
                if (action == SearchActionEnum.NLP_SEARCH) {
                    showSearchResultForm(getView(), eventArgs);
                } else if (action==SearchActionEnum.HELP_SEARCH){
                    showHelpSearchResultForm(getView(), eventArgs);
                }else {
                    //3、根据用户行为，去查找需要反馈的结果
                    Object resp = SearchActionExecutor.execute(getView(), getPageCache(), action, eventArgs);

                    //4、将执行结果发送到前台
                    if (resp != null) {
                        sendToSearchCtrl(resp);
                    }
                }
                // Returning skips the undefined-event log, which is meant for names that
                // fromNumber does not resolve.
                return;
            }
        } catch (Exception ex) {
            String msg = CommonUtil.getStackTrace(ex);
            log.warn("智能搜索遇到问题：" + msg);
            getView().showErrMessage(ResManager.loadKDString("搜索遇到问题", "NLPSearchingPlugin_0", "bos-ais-formplugin", new Object[0]), msg);
        }
        log.info(String.format("未定义的搜索事件：%s", eventName));
    }

    /**
     * 显示智能搜索的结果页面
     */
    private void showSearchResultForm(IFormView formView, String args) {
        Map<String, Object> customMap = new HashMap<>();
        // The opened form receives the action number and the raw argument string as the
        // "searchAction" and "args" custom parameters.
        customMap.put("searchAction", SearchActionEnum.NLP_SEARCH.getNumber());
        customMap.put("args", args);
        ShowFormUtil.openFormInMainPage(formView, "ais_search_result", customMap);
    }

    /**
     * 帮助中心的搜索结果页面
     */
    private void showHelpSearchResultForm(IFormView formView, String args) {
        Map<String, Object> customMap = new HashMap<>();
        customMap.put("searchAction", SearchActionEnum.HELP_SEARCH.getNumber());
        customMap.put("args", args);
        // Same result form, with only the action number differing.
        ShowFormUtil.openFormInMainPage(formView, "ais_search_result", customMap);
    }


    /**
     * 获取搜索框控件
     */
    private CustomControl getSearchControl() {
        return (CustomControl) this.getControl(NLP_CUSTOMER_CTRL);
    }

    /**
     * 获取初始化的检索类型
     */
    private SearchResponse getInitialSearchType(List<SearchTypeEnum> searchTypes) {
        SearchResponse resp = new SearchResponse();
        resp.setKey(AreaEnum.SearchType.name());
        // The list of enabled types is handed to SearchTypeManager to produce the initial
        // search-type data.
        resp.setData(SearchTypeManager.get().getInitialSearchType(searchTypes));
        return resp;
    }

    /**
     * 获取语音识别授权信息
     */
    private SearchResponse getAsrAuthInfo() {
        AsrInfoModel info;
        try {
            // On failure an empty AsrInfoModel is sent, so the box still loads without speech
            // authorization.
            info = AsrAuthorizer.get().getAuthInfo();
        } catch (Exception e) {
            log.warn("生成语音识别授权信息遇到问题：" + e.getMessage(), e);
            info = new AsrInfoModel();
        }
        SearchResponse resp = new SearchResponse();
        resp.setKey(AreaEnum.Asr.name());
        resp.setData(info);
        return resp;
    }

    /**
     * 获取用户相关信息
     */
    private SearchResponse getUserInfo() {
        return UserInfoService.get().getUserInfo();
    }

    private SearchResponse getNewPortal() {
        SearchResponse resp = new SearchResponse();
        resp.setKey(AreaEnum.NewPortal.name());
        boolean newPortal;
        try {
            long start = System.currentTimeMillis();
            // The call is timed and logged. Any exception makes the flag false instead of failing
            // the initialization.
            newPortal = ParameterService.isSupportNewPortal();
            log.info(String.format("ais--call isSupportNewPortal takes %s ms", System.currentTimeMillis() - start));
        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            newPortal = false;
        }
        resp.setData(newPortal);
        return resp;
    }

    private void sendToSearchCtrl(Object resp) {
        CustomControl ctrl = getSearchControl();
        sendToCtrl(ctrl, resp);
    }

    private void sendToCtrl(CustomControl ctrl, Object resp) {
        // The control can be null when the form does not contain it, and then nothing is sent.
        if (ctrl != null) {
            ctrl.setData(resp);
        }
    }

    /**
     * 是否显示新搜索框：仅简体中文环境显示新版搜索框
     */
    private boolean isShowNewSearchCtrl() {
        // The decision is made once per page and then read back from the page cache as "true" or
        // "false".
        boolean showNewSearchControl = false;
        String cacheKey = "ais_SearchControlVisible";
        String visible = getPageCache().get(cacheKey);
        if (StringUtils.isEmpty(visible)) {
            try {
                Lang lang = RequestContext.get().getLang();
                // Only the zh_CN language enables the new box. For example, an en_US request
                // stores "false", and later calls return false without checking again.
                showNewSearchControl = Lang.zh_CN.equals(lang);
                // Even in zh_CN, a missing control or disabled DTS forces the old box.
                if (getSearchControl() == null || !DtsUtil.isEnable()) {
                    showNewSearchControl = false;
                }
            } catch (Exception ex) {
                log.warn("init search control error!", ex);
                showNewSearchControl = false;
            }
            // Errors are cached too, as "false", so a failed check is not retried for this page.
            getPageCache().put(cacheKey, String.valueOf(showNewSearchControl));
        } else {
            showNewSearchControl = "true".equals(visible);
        }
        return showNewSearchControl;
    }

}
