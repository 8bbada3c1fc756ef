/*
 * Turns a query into a bill search by parsing NLUEngine's JSON answer; only the query argument is
 * used. An answer with a billFormId key is mapped onto BillSearchParam, and any other answer
 * yields null.
 */
package kd.bos.ais.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ais.model.BillSearchParam;
import standin.NLUEngine;

/**
 * NLU 语义路由与过滤条件解析
 */
public class NLUInvoker {

    private static final NLUInvoker INSTANCE = new NLUInvoker();

    public static NLUInvoker get() {
        return INSTANCE;
    }

    /**
     * @return 单据查询参数；语义路由为非单据查询时返回 null
     */
    public BillSearchParam routeAndParseFilter(String billFormId, String query, long ts, String sessionId, boolean debug) {
        JSONObject answer = JSON.parseObject(NLUEngine.parse(query));
        return answer.containsKey("billFormId") ? answer.toJavaObject(BillSearchParam.class) : null;
    }
}
