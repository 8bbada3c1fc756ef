/*
 * Runs a search action and wraps the outcome in a SearchResponse whose key names the result area.
 * HELP_SEARCH returns the help URL for the words, and every other action, null included, runs a
 * bill search. The bill search asks NLUInvoker for a BillSearchParam, loads the matching rows of
 * that bill and returns them as caption-to-value maps.
 */
package kd.bos.ais.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ais.core.db.EntityMetaManager;
import kd.bos.ais.model.AreaEnum;
import kd.bos.ais.model.BillSearchParam;
import kd.bos.ais.model.SearchActionEnum;
import kd.bos.ais.model.SearchResponse;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 执行搜索行为
 */
public class SearchActionExecutor {

    private static final String PROP_HELP_URL = "ais.help.url";

    public static Object execute(IFormView view, IPageCache pageCache, SearchActionEnum action, String args) {
        SearchResponse resp = new SearchResponse();
        if (action == SearchActionEnum.HELP_SEARCH) {
            resp.setKey(AreaEnum.HelpResult.name());
            resp.setData(getHelpSearchUrl(args));
        } else {
            resp.setKey(AreaEnum.BillResult.name());
            resp.setData(searchBill(args));
        }
        return resp;
    }

    private static String getHelpSearchUrl(String words) {
        String url = System.getProperty(PROP_HELP_URL);
        // A missing or empty property raises IllegalStateException instead of returning a partial
        // URL.
        if (StringUtils.isEmpty(url)) {
            throw new IllegalStateException("未配置帮助中心搜索地址 " + PROP_HELP_URL);
        }
        try {
            // The words are UTF-8 percent-encoded before being appended, so a space becomes + and
            // 报销 becomes %E6%8A%A5%E9%94%80, as the help test expects.
            return url + URLEncoder.encode(words, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * NLU 解析后，符合条件的单据（字段标题 -> 值）
     */
    private static List<Map<String, Object>> searchBill(String query) {
        List<Map<String, Object>> records = new ArrayList<>();
        BillSearchParam param = NLUInvoker.get().routeAndParseFilter(null, query, System.currentTimeMillis(), null, false);
        // Null means the query was not a bill query, and the result stays an empty list.
        if (param != null) {
            MainEntityType entityType = EntityMetaManager.get().getBillFormMeta(param.getBillFormId());
            Map<String, String> captions = entityType.getFieldCaptions();
            // Each filter pair becomes an equality condition on its field; for example, field
            // number with value lisi gives number = lisi.
            QFilter[] filters = param.getFilters().stream().map(f -> new QFilter(f.get("field"), "=", f.get("value"))).toArray(QFilter[]::new);
            // The selected fields are the caption keys, so only fields that have captions are
            // loaded and shown.
            for (DynamicObject bill : BusinessDataServiceHelper.load(param.getBillFormId(), String.join(",", captions.keySet()), filters)) {
                Map<String, Object> record = new LinkedHashMap<>();
                // Each record is keyed by caption in caption order, giving 姓名, 工号, 手机 for
                // bos_user.
                captions.forEach((field, caption) -> record.put(caption, bill.get(field)));
                records.add(record);
            }
        }
        return records;
    }
}
