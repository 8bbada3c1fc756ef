/*
 * Reports as a JSON string with a usableFlag key whether intelligent search is usable, which holds
 * only when DtsUtil reports DTS enabled.
 */
package kd.bos.ais.mservice;

import com.alibaba.fastjson.JSONObject;

import kd.bos.ais.util.DtsUtil;

/**
 * 实体搜索服务
 */
public class AisEntityServiceImpl {

    /**
     * 智能搜索是否可用：依赖 DTS 数据同步
     */
    public String validAisUsable() {
        JSONObject result = new JSONObject();
        result.put("usableFlag", DtsUtil.isEnable());
        return result.toJSONString();
    }
}
