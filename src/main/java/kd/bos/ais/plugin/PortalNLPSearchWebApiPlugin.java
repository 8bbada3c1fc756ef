/*
 * Answers AI commands from the portal that ask to find bills in natural language. It reads the
 * "query" parameter and has NLUInvoker route and parse it into a BillSearchParam. It then returns
 * the bill form's display name, the condition description and the whole parameter as JSON. Every
 * failure becomes ApiResult.fail. A query that routing does not assign to bill search gets the
 * NOT_MINE error code.
 */
package kd.bos.ais.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ais.core.NLUInvoker;
import kd.bos.ais.model.BillSearchParam;
import kd.bos.ais.model.api.WebApiResponse;
import kd.bos.ais.util.CollectionUtil;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * portal自然语言查询
 */
public class PortalNLPSearchWebApiPlugin extends AbstractBillWebApiPlugin {

    private static final Log log = LogFactory.getLog(PortalNLPSearchWebApiPlugin.class);

    private static final String KEY_IN_QUERY = "query";
    private static final String KEY_OUT_UNSEEN_DATA = "unseenData";
    private static final String KEY_OUT_ENTITY_NAME = "entityName";
    private static final String KEY_OUT_CONDITION = "queryCondition";

    // 语义路由非自己领域
    private static final String ERROR_CODE_NONE_INTENTION = "NOT_MINE";

    /**
     * 处理ai指令
     */
    public void doAICommand(AICommandEvent e) {
        // The command parameters must contain a String under "query".
        Map<String, Object> parameter = e.getCommand().getParameter();
        ApiResult result;
        try {
            // A non-String "query" throws a ClassCastException before generateApiResult's own try
            // block, so it is caught here and becomes the generic failure.
            result = generateApiResult(parameter);
            log.info(String.format("ais api, ouput: %s", StringUtils.isNotEmpty(SerializationUtils.toJsonString(result)) ? "result rehandled and is not null" : SerializationUtils.toJsonString(result)));
            e.setResult(result);
        } catch (Exception exc) {
            String msg = CommonUtil.getStackTrace(exc);
            log.warn("ais api error: "+ msg);
            // The stack trace stays in the log; the caller only gets the localized message.
            e.setResult(ApiResult.fail(ResManager.loadKDString("自然语言搜索单据遇到问题。", "PortalNLPSearchWebApiPlugin_0", "bos-ais-formplugin", new Object[]{})));
        }
    }

    /**
     * 生成返回结果
     */
    private ApiResult generateApiResult(Map<String, Object> parameter) {
        String query = (String) parameter.get(KEY_IN_QUERY);
        log.info(String.format("ais api, input: %s", parameter.toString()));
        // An absent or empty query fails before NLU is called.
        if (query==null||query.isEmpty()) {
            return ApiResult.fail(ResManager.loadKDString("参数query为空", "PortalNLPSearchWebApiPlugin_1", "bos-ais-formplugin", new Object[]{}));
        }
        ApiResult apiResult = null;
        try {
            //1、NLU语义解析
            long ts = System.currentTimeMillis();
            // The current time is passed along with the query. The other arguments are left null
            // or false.
            BillSearchParam billSearchParam = NLUInvoker.get()
                    .routeAndParseFilter(null, query, ts, null, false);
            if(billSearchParam==null){
                // An empty message together with the NOT_MINE code marks a query that routing did
                // not assign to bill search.
                return ApiResult.fail("", ERROR_CODE_NONE_INTENTION); //语义路由告知非单据查询
            }
            //2、通过NLU返回的对象构造返回给前端的数据
            if (CollectionUtil.isNullOrEmpty(billSearchParam.getFilters())) {
                // Routing accepted the query, but no filter could be parsed from it, so the user
                // is asked to rephrase.
                return ApiResult.fail(ResManager.loadKDString("小K不明白你说的查询条件，请换个说法试试",
                        "PortalNLPSearchWebApiPlugin_2", "bos-ais-formplugin", new Object[]{}));
            }
            //3、返回给前端相关数据
            Map<String, Object> content = new HashMap<>();
            String billFormId = billSearchParam.getBillFormId();
            content.put(KEY_OUT_ENTITY_NAME, getBillFormDisplayName(billFormId));
            content.put(KEY_OUT_CONDITION, billSearchParam.getDesc());
            // The whole parsed parameter is serialized to JSON under "unseenData", next to the
            // human-readable name and condition.
            content.put(KEY_OUT_UNSEEN_DATA, SerializationUtils.toJsonString(billSearchParam));
            apiResult = ApiResult.success(new WebApiResponse(content));
        } catch (Exception exc) {
            // Failures from parsing or from the metadata lookup below all end here with a generic
            // localized message.
            String msg = CommonUtil.getStackTrace(exc);
            log.warn("ais api error: "+ msg);
            apiResult = ApiResult.fail(ResManager.loadKDString("小k找单据时遇到了些问题，请稍后再试",
                    "PortalNLPSearchWebApiPlugin_3", "bos-ais-formplugin", new Object[]{}));
        }
        return apiResult;
    }

    /**
     * 获取单据名称
     */
    private String getBillFormDisplayName(String billFormId) {
        // The display name is resolved through the form config's entity type id and returned in
        // the current locale.
        FormConfig formConfig = FormMetadataCache.getFormConfig(billFormId);
        MainEntityType entity = EntityMetadataCache.getDataEntityType(formConfig.getEntityTypeId());
        LocaleString displayName = entity.getDisplayName();

        return displayName.getLocaleValue();
    }
}
