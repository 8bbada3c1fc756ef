/*
 * Carries the bill search from an NLU answer, filled by fastjson from the answer's matching keys.
 */
package kd.bos.ais.model;

import java.util.List;
import java.util.Map;

/**
 * NLU 解析出的单据查询：单据、过滤条件（field、value）与描述
 */
public class BillSearchParam {

    private String billFormId;
    /**
     * Each map holds a field key and a value key, which SearchActionExecutor turns into one
     * equality filter.
     */
    private List<Map<String, String>> filters;
    private String desc;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public List<Map<String, String>> getFilters() {
        return filters;
    }

    public void setFilters(List<Map<String, String>> filters) {
        this.filters = filters;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
