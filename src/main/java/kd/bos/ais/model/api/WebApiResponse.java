/*
 * Wraps the map returned by the web API; the tests read entityName, queryCondition and unseenData
 * from it.
 */
package kd.bos.ais.model.api;

import java.util.Map;

/**
 * web api 返回内容
 */
public class WebApiResponse {

    private final Map<String, Object> content;

    public WebApiResponse(Map<String, Object> content) {
        this.content = content;
    }

    public Map<String, Object> getContent() {
        return content;
    }
}
