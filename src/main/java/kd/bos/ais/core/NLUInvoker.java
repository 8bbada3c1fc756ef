package kd.bos.ais.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ais.model.BillSearchParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import standin.NLUEngine;

/**
 * NLU 语义路由与过滤条件解析
 */
public class NLUInvoker {

    private static final Log log = LogFactory.getLog(NLUInvoker.class);
    private static final NLUInvoker INSTANCE = new NLUInvoker();

    public static NLUInvoker get() {
        return INSTANCE;
    }

    /**
     * @return 单据查询参数；语义路由为非单据查询时返回 null
     */
    public BillSearchParam routeAndParseFilter(String billFormId, String query, long ts, String sessionId, boolean debug) {
        String answer = NLUEngine.parse(query);
        log.info("ais nlu, ts: {}, answer: {}", ts, answer);
        JSONObject json = JSON.parseObject(answer);
        if (!"bill".equals(json.getString("intent"))) {
            return null;
        }
        return json.toJavaObject(BillSearchParam.class);
    }
}
